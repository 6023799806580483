package app.model;

import java.util.ArrayList;

/**
 * total is stored separately and is not derived from items.size(). items stays null after the
 * no-argument constructor.
 */
public class ListInfo extends BaseInfo {
     private int total;
     private ArrayList<AttachmentInfo> items;

     public ListInfo(int number, String title, int total, ArrayList<AttachmentInfo> items, String summary) {
          super(number, title, summary);
          this.total = total;
          this.items = items;
     }

     public ListInfo(){

     }

     public ArrayList<AttachmentInfo> getItems() {
          return items;
     }

     public void setItems(ArrayList<AttachmentInfo> items) {
          this.items = items;
     }

     public int getTotal() {
          return total;
     }

     public void setTotal(int total) {
          this.total = total;
     }

}

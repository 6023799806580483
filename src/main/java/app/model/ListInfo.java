package app.model;

import java.util.ArrayList;

/**
 * selectedIndex is the position in items of the file to open. items stays null after the
 * no-argument constructor.
 */
public class ListInfo extends BaseInfo {
     private int selectedIndex;
     private ArrayList<AttachmentInfo> items;

     public ListInfo(int themeId, String savePath, int selectedIndex, ArrayList<AttachmentInfo> items, String zippedPath) {
          super(themeId, savePath, zippedPath);
          this.selectedIndex = selectedIndex;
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

     public int getSelectedIndex() {
          return selectedIndex;
     }

     public void setSelectedIndex(int selectedIndex) {
          this.selectedIndex = selectedIndex;
     }

}

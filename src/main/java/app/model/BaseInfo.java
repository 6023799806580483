package app.model;

/**
 * Shared number, title and summary. There is no setter for summary, so only the three-argument
 * constructor sets it.
 */
public class BaseInfo {
     protected String title;
     protected int number;
     protected String summary;

     public BaseInfo() {
     }

    public BaseInfo(int number, String title, String summary) {
        this.number = number;
        this.title = title;
        this.summary = summary;
    }

    public int getNumber() {
          return number;
     }

     public void setNumber(int number) {
          this.number = number;
     }

     public String getTitle() {
          return title;
     }

     public void setTitle(String title) {
          this.title = title;
     }

     public String getSummary() {
          return summary;
     }
}

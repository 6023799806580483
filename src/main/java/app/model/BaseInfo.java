package app.model;

/**
 * Shared theme id, save path and zipped path. There is no setter for zippedPath, so only the
 * three-argument constructor sets it.
 */
public class BaseInfo {
     protected String savePath;
     protected int themeId;
     protected String zippedPath;

     public BaseInfo() {
     }

    public BaseInfo(int themeId, String savePath, String zippedPath) {
        this.themeId = themeId;
        this.savePath = savePath;
        this.zippedPath = zippedPath;
    }

    public int getThemeId() {
          return themeId;
     }

     public void setThemeId(int themeId) {
          this.themeId = themeId;
     }

     public String getSavePath() {
          return savePath;
     }

     public void setSavePath(String savePath) {
          this.savePath = savePath;
     }

     public String getZippedPath() {
          return zippedPath;
     }
}

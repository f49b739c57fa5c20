package unnamed;

import es.calteto.pc.mobile.ctrl.temm.GsonCtrl;

import java.io.File;

/**
 * Stores report JSON under the "pcp" directory. A single instance is created on first use.
 */
public final class ReportFileCache extends JsonFileStore {
   private static ReportFileCache instance = null;

   private ReportFileCache() {
   }

   public static ReportFileCache getInstance() {
      if (instance == null) {
         instance = new ReportFileCache();
      }

      return instance;
   }

   protected final String getDirectoryName() {
      return "pcp";
   }

   /**
    * The header must be a Status and each item a PortabilityOrder; any other type fails the cast.
    */
   protected final String toHeaderJson(Object object) {
      Status h = (Status) object;
      return GsonCtrl.getInstance().toJson(h);
   }

   protected final String toJson(Object object) {
      PortabilityOrder i = (PortabilityOrder) object;
      return GsonCtrl.getInstance().toJson(i);
   }

   protected final Object createHeader() {
      Status status = new Status();

      // A new header starts with status code "0".
      status.code = "0";
      return status;
   }

   protected final Object createItem() {
      return new PortabilityOrder();
   }

   /**
    * Deletes every file that listFiles returns for the folder. Failed deletions and exceptions
    * go unreported.
    */
   public final void deleteFiles(String folderName) {
      try {
         File[] files = this.listFiles(folderName);
         int count = files.length;

         for (int index = 0; index < count; ++index) {
            File file = files[index];
            file.delete();
         }
      } catch (Exception ex) {
      }
   }

   /**
    * Reports are read from their files on every load and no copy is kept in memory, so there is
    * nothing to drop for the category.
    */
   public final void clearCache(String category) {
   }

}

package unnamed;

import es.calteto.pc.mobile.ctrl.temm.GsonCtrl;

import java.io.File;
import java.util.Calendar;

/**
 * Stores report JSON under the "pcp" directory. A single instance is created on first use.
 */
public final class ReportFileCache extends JsonFileStore {
   private static ReportFileCache instance = null;

   private ReportFileCache() {
   }

   public static ReportFileCache getBaseDirectory() {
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
      Calendar now = Calendar.getInstance();

      // A new header starts with status code "0".
      status.code = "0";
      return status;
   }

   protected final Object createItem() {
      PortabilityOrder pcpItem = new PortabilityOrder();
      return pcpItem;
   }

   /**
    * Deletes every file that listFiles2 returns for the pattern. Failed deletions and exceptions
    * go unreported.
    */
   public final void deleteFiles(String regex) {
      try {
         File[] files = this.listFiles2(regex);
         File[] arraya = files;
         int lengtha = files.length;

         for (int indexa = 0; indexa < lengtha; ++indexa) {
            File file = arraya[indexa];
            file.delete();
         }
      } catch (Exception vex) {
      }
   }

   /**
    * Reports are read from their files on every load and no copy is kept in memory, so there is
    * nothing to drop for the category.
    */
   public final void clearCache(String category) {
   }

}

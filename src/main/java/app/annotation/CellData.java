package app.annotation;

/**
 * What insertTable needs to know of a cell besides its value: whether it is a header cell, which
 * comes out bold.
 */
public class CellData {

   private final boolean header;

   public CellData(boolean header) {
      this.header = header;
   }

   public boolean isHeader() {
      return header;
   }

}

package app.annotation;

/**
 * A reference held by an element model.
 */
class Reference {
   Reference(ReferenceItem item) {
      this.item = item;
   }

   ReferenceItem getItem() {
      return item;
   }

   private final ReferenceItem item;
}

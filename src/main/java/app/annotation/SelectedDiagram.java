package app.annotation;

/**
 * The combined model a combined-model element shows.
 */
class SelectedDiagram {
   SelectedDiagram(CombinedModel item) {
      this.item = item;
   }

   CombinedModel getItem() {
      return item;
   }

   private final CombinedModel item;
}

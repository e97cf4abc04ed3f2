/*
 * Runnable that empties the selector and then adds each stored record to it, in array order,
 * against the controller's model.
 */
package app.annotation;

class BatchUpdateTask implements Runnable {
   private AnnotationRecord[] items;
   private TextSelector target;

   BatchUpdateTask(AnnotationController owner, TextSelector selector, AnnotationRecord[] items) {
      controller = owner;
      target = selector;
      this.items = items;
   }

   public void run() {
      // Resetting first leaves the selector holding only this batch's records.
      target.reset();

      int count = items.length;

      if (count > 0) {
         for (int index = 0; index < count; index++) {
            AnnotationRecord item = items[index];

            target.addRecord(controller.model, item);
         }
      }
   }

   final AnnotationController controller;
}

/*
 * Runnable that sizes the owner's canvas to the owner's visible area and shows the canvas only
 * when that area has nonzero width and height.
 */
package app.annotation;

class BoundsUpdater implements Runnable {
    final CanvasPanel owner;
    BoundsUpdater(CanvasPanel owner) {
        this.owner = owner;
    }
    public void run() {
        owner.computeVisibleRect(owner.visibleRect);
        owner.canvas.setBounds(owner.visibleRect);
        owner.canvas.setVisible(owner.visibleRect.width > 0
        && owner.visibleRect.height > 0);
    }
    
}

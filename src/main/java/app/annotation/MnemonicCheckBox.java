package app.annotation;

import javax.swing.JCheckBox;

/**
 * With contains always false, mouse events find no hit here; keyboard mnemonics still apply.
 */
class MnemonicCheckBox extends JCheckBox {
   MnemonicCheckBox(RequirementEditPanel owner, String label) {
      super(label);
      this.owner = owner;
   }

   // Reports no point as lying inside the box.
   @Override
   public boolean contains(int x, int y) {
      return false;
   }

   final RequirementEditPanel owner;
}

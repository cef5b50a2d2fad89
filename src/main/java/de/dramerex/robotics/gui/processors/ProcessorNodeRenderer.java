/*
 * Draws each processor in the tree as a label with its name, coloured by whether it runs and
 * whether its row is selected, with its class name as the tooltip. The constructor works out four
 * colours once, from the look and feel's text colours for a default tree renderer. It keeps their
 * brightness but swaps the hue: 0 (red) for stopped and 1/3 (green) for running. Swing reuses this
 * one label for every row, so getTreeCellRendererComponent must set text, colour, tooltip and
 * orientation again on each call.
 */
package de.dramerex.robotics.gui.processors;

import de.dramerex.robotics.processor.Processor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class ProcessorNodeRenderer extends JLabel implements TreeCellRenderer {

   private static final long serialVersionUID = 1L;
   private Color nonSelectedRunningColor = new Color(0, 102, 0);
   private Color nonSelectedStoppedColor = new Color(102, 0, 0);
   private Color selectedRunningColor = new Color(102, 204, 153);
   private Color selectedStoppedColor = new Color(255, 102, 51);

   public ProcessorNodeRenderer() {
      DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
      Color defaultTextNonSelectionColor = defaultRenderer.getTextNonSelectionColor();
      Color defaultTextSelectionColor = defaultRenderer.getTextSelectionColor();
      // When selected and unselected text share one colour, the selected variants are made by
      // brightening or muting the unselected ones, so selection still shows in the text.
      if (defaultTextNonSelectionColor.equals(defaultTextSelectionColor)) {
         float[] originalHsb = Color.RGBtoHSB(defaultTextNonSelectionColor.getRed(),
                                              defaultTextNonSelectionColor.getGreen(),
                                              defaultTextNonSelectionColor.getBlue(), null);
         float[] stoppedHsb = changeHue(0f / 3f, originalHsb);
         float[] runningHsb = changeHue(1f / 3f, originalHsb);
         nonSelectedStoppedColor = createColor(stoppedHsb);
         nonSelectedRunningColor = createColor(runningHsb);
         // makeHighlighted changes the arrays in place, so the unselected colours must be built
         // before these calls.
         makeHighlighted(stoppedHsb);
         makeHighlighted(runningHsb);
         selectedStoppedColor = createColor(stoppedHsb);
         selectedRunningColor = createColor(runningHsb);
      }
      else {
         float[] nonSelectionHsb =
            Color.RGBtoHSB(defaultTextNonSelectionColor.getRed(),
                           defaultTextNonSelectionColor.getGreen(),
                           defaultTextNonSelectionColor.getBlue(), null);
         float[] selectionHsb =
            Color.RGBtoHSB(defaultTextSelectionColor.getRed(), defaultTextSelectionColor.getGreen(),
                           defaultTextSelectionColor.getBlue(), null);
         nonSelectedStoppedColor = createColor(changeHue(0f / 3f, nonSelectionHsb));
         nonSelectedRunningColor = createColor(changeHue(1f / 3f, nonSelectionHsb));
         selectedStoppedColor = createColor(changeHue(0f / 3f, selectionHsb));
         selectedRunningColor = createColor(changeHue(1f / 3f, selectionHsb));
      }
   }

   /**
    * Forces a visible colour of the given hue while keeping the input brightness. Black text
    * (0,0,0) becomes saturation max(0.25, 1-0)=1 and brightness 0.30, a dark, fully saturated
    * shade. White text (0,0,1) becomes saturation 0.25 and brightness 1, a pale tint.
    */
   private float[] changeHue(float hue, float[] hsb) {
      float[] newHsb = new float[3];
      newHsb[0] = hue;
      newHsb[1] = Math.max(0.25f, Math.max(1f - hsb[2], hsb[1]));
      newHsb[2] = Math.max(0.30f, hsb[2]);
      return newHsb;
   }

   /**
    * Pushes saturation and brightness away from their current level, in place. From (h,1,0.30):
    * saturation 1 ≥ 0.9 gives 0.8, and brightness 0.30 < 0.8 doubles to 0.60. The floors 0.25 and
    * 0.30 match those in changeHue.
    */
   private void makeHighlighted(float[] hsb) {
      if (hsb[1] < 0.9f) {
         hsb[1] = Math.min(1.0f, 1.5f * hsb[1]);
      }
      else {
         hsb[1] = Math.max(0.25f, 0.8f * hsb[1]);

      }
      if (hsb[2] < 0.8f) {
         hsb[2] = Math.min(1.0f, 2.0f * hsb[2]);
      }
      else {
         hsb[2] = Math.max(0.30f, 0.7f * hsb[2]);
      }
   }

   private Color createColor(float[] hsb) {
      return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
   }

   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                 boolean expanded, boolean leaf, int row,
                                                 boolean hasFocus) {
      // The cast needs every node to be a Processor, which ProcessorTreeModel supplies.
      Processor processor = (Processor)value;
      setText(processor.getName());
      if (selected) {
         if (processor.isRunning()) {
            setForeground(selectedRunningColor);
         }
         else {
            setForeground(selectedStoppedColor);
         }
      }
      else {
         if (processor.isRunning()) {
            setForeground(nonSelectedRunningColor);
         }
         else {
            setForeground(nonSelectedStoppedColor);
         }
      }
      // The tooltip only appears because ProcessorTree registers itself with the ToolTipManager.
      setToolTipText(processor.getClass().getName());
      setComponentOrientation(tree.getComponentOrientation());
      // The same label goes back for every row, since it is set up in full on each call.
      return this;
   }
}

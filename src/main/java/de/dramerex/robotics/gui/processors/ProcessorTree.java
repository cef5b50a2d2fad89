/*
 * Shows a robot's processor hierarchy through ProcessorTreeModel and ProcessorNodeRenderer, and
 * lets the user start and stop processors. A double-click toggles the processor under the pointer.
 * A popup menu opens on the platform's trigger or when the first button is held more than 500 ms.
 * It offers Start and Stop, with only the one that changes the state enabled. The processor field
 * is shared: set by a double-click or by opening the popup, and read by the menu actions, which
 * act on the processor the popup was last opened for.
 */
package de.dramerex.robotics.gui.processors;

import de.dramerex.robotics.processor.Processor;
import de.dramerex.robotics.robot.Robot;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ProcessorTree extends JTree {

   private static final long serialVersionUID = 1L;
   private JPopupMenu popupMenu;
   private JMenuItem startProcessor;
   private JMenuItem stopProcessor;
   /**
    * Target of the Start and Stop menu actions; it stays null until a popup or double-click has
    * picked a processor.
    */
   private Processor processor;

   public ProcessorTree(Robot robot) {
      this(new ProcessorTreeModel(robot));
   }

   private ProcessorTree(ProcessorTreeModel model) {
      super(model);
      setCellRenderer(new ProcessorNodeRenderer());
      setShowsRootHandles(true);
      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      // Without this registration JTree shows no per-row tooltips from the renderer.
      ToolTipManager.sharedInstance().registerComponent(this);
      startProcessor = new JMenuItem("Start");
      startProcessor.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            processor.start();
         }
      });
      stopProcessor = new JMenuItem("Stop");
      stopProcessor.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            processor.stop();
         }
      });
      popupMenu = new JPopupMenu();
      popupMenu.add(startProcessor);
      popupMenu.add(stopProcessor);
      addMouseListener(new ProcessorTreeMouseListener());
   }

   /**
    * getClosestPathForLocation returns the nearest row even for points below the last row. So the
    * y range of that row is checked, and null is returned outside it. With three 16-pixel rows, a
    * click at y=100 finds the last row (y 32 to 48) and returns null. The x position is not
    * checked, so anywhere across the row's band counts.
    */
   private TreePath getTreePath(final int x, final int y) {
      TreePath path = getClosestPathForLocation(x, y);
      if (path == null) {
         return null;
      }
      Rectangle pathBounds = getPathBounds(path);
      if (pathBounds != null && y >= pathBounds.y && y < pathBounds.y + pathBounds.height) {
         return path;
      }
      return null;
   }

   private class ProcessorTreeMouseListener extends MouseAdapter {

      /**
       * Time of the last first-button press; set to -1 after every release, so a release with no
       * matching press is never taken for a long press.
       */
      long pressTime;

      @Override
      public void mouseClicked(MouseEvent e) {
         TreePath path = getTreePath(e.getX(), e.getY());
         if (path != null) {
            setSelectionPath(path);
            // The first click of the pair has already selected the row; the second toggles that
            // processor's state.
            if (e.getClickCount() == 2) {
               processor = (Processor)path.getLastPathComponent();
               if (processor.isRunning()) {
                  processor.stop();
               }
               else {
                  processor.start();
               }
            }
         }
      }

      @Override
      public void mousePressed(MouseEvent e) {
         // The popup trigger is checked on both press and release because platforms differ in
         // which event carries it.
         if (e.isPopupTrigger()) {
            showPopupMenu(e);
         }
         else {
            if (e.getButton() == MouseEvent.BUTTON1) {
               pressTime = System.currentTimeMillis();
            }
         }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
         if (e.isPopupTrigger()) {
            showPopupMenu(e);
         }
         else {
            // a long press with the first button also opens the popup menu
            if (e.getButton() == MouseEvent.BUTTON1 && pressTime > 0
                && System.currentTimeMillis() - pressTime > 500) {
               showPopupMenu(e);
            }
         }
         pressTime = -1;
      }

      private void showPopupMenu(MouseEvent e) {
         TreePath path = getTreePath(e.getX(), e.getY());
         if (path != null) {
            setSelectionPath(path);
            processor = (Processor)path.getLastPathComponent();
            startProcessor.setToolTipText("Start " + processor.getName());
            stopProcessor.setToolTipText("Stop " + processor.getName());
            // Only the action that would change the current state is enabled.
            if (processor.isRunning()) {
               startProcessor.setEnabled(false);
               stopProcessor.setEnabled(true);
            }
            else {
               startProcessor.setEnabled(true);
               stopProcessor.setEnabled(false);
            }
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
         }
      }
   }
}

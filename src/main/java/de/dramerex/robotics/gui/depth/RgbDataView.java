/*
 * Shows the RGB picture of the newest depth image: while active, the view observes the provider,
 * and each new state is turned into an image on a background task.
 */
package de.dramerex.robotics.gui.depth;

import de.dramerex.robotics.depth.DepthImage;
import de.dramerex.robotics.gui.MultiViewImagePanel;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateProvider;

import java.awt.image.BufferedImage;

public class RgbDataView extends MultiViewImagePanel.View implements StateObserver<DepthImage> {

    private StateProvider<DepthImage> depthImageProvider;

    public RgbDataView(StateProvider<DepthImage> depthImageProvider) {
        this.depthImageProvider = depthImageProvider;
    }

    @Override
    protected void activated() {
        // Draws the current image at once, so the view does not wait for the next change to show
        // something.
        if (depthImageProvider.has()) stateChanged(depthImageProvider.get());
        depthImageProvider.addObserver(this);
    }

    @Override
    protected void deactivated() {
        depthImageProvider.removeObserver(this);
    }

    @Override
    public void stateChanged(final State<DepthImage> newState) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DepthImage depthImage = newState.getData();
                // The buffer is requested at the depth image's width and height before the RGB
                // data is written into it.
                BufferedImage bufferedImage = getWriteImage(depthImage.getWidth(), depthImage.getHeight());
                depthImage.getRgbImage(bufferedImage);
                flipImages();
            }
        });

    }

}

package de.dramerex.robotics.depth;

import de.dramerex.robotics.processor.SyncProcessor1;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.state.container.StateProvider;

/**
 * This processor creates a new state of the type of a depth image by applying a filter. The
 * original depth image must be provided by another depth image provider.
 */
public class DepthImageFilterProcessor extends SyncProcessor1<DepthImage> {

  private final DepthImageFilter filter;
  /**
   * Results go to a single-state container unless a different container is supplied. Consumers
   * that obtained the provider before a replacement keep the old container.
   */
  private StateContainer<DepthImage> filteredImageContainer =
      StateContainers.<DepthImage>single();

  /**
   * Initializes a new instance of the class.
   * 
   * @param name The name of the processor.
   * @param filter The depth image filter which is applied to the original image.
   */
  public DepthImageFilterProcessor(final String name, final DepthImageFilter filter) {
    super(name);
    this.filter = filter;
  }

  /**
   * Initializes a new instance of the class.
   * 
   * @param name The name of the processor.
   * @param filter The depth image filter which is applied to the original image.
   * @param originalImageProvider The state provider which receives the original depth image.
   */
  public DepthImageFilterProcessor(final String name, final DepthImageFilter filter,
      final StateProvider<DepthImage> originalImageProvider) {
    this(name, filter);
    setPrimaryProvider(originalImageProvider);
  }

  /**
   * Initializes a new instance of the class.
   * 
   * @param name The name of the processor.
   * @param filter The depth image filter which is applied to the original image.
   * @param originalImageProvider The state provider which receives the original depth image.
   * @param filteredImageContainer The state container which stores the computed results.
   */
  public DepthImageFilterProcessor(final String name, final DepthImageFilter filter,
      final StateProvider<DepthImage> originalImageProvider,
      final StateContainer<DepthImage> filteredImageContainer) {
    this(name, filter, originalImageProvider);
    this.filteredImageContainer = filteredImageContainer;
  }

  /**
   * Assigns a new provider for the original depth images.
   * 
   * @param originalImageProvider The state provider which receives the original depth image.
   */
  public void setOriginalImageProvider(final StateProvider<DepthImage> originalImageProvider) {
    setPrimaryProvider(originalImageProvider);
  }

  /**
   * Sets a new state container for the filtered depth images. The type and behavior of the
   * container can be changed if needed.
   * 
   * @param filteredImageContainer The state container which stores the computed results.
   */
  public void setFilteredImageContainer(
      final StateContainer<DepthImage> filteredImageContainer) {
    this.filteredImageContainer = filteredImageContainer;
  }

  public StateProvider<DepthImage> getFilteredImageProvider() {
    return filteredImageContainer;
  }

  @Override
  protected void onStart() {
    // Filtered images left over from an earlier run are removed at every start.
    filteredImageContainer.clear();
  }

  @Override
  protected void onData(final State<DepthImage> imageState) {
    // The filtered image keeps the time stamp of the original state. The filter produces a new
    // image, so the incoming image is left unchanged.
    filteredImageContainer.add(
        State.of(imageState.getTime(), filter.applyTo(imageState.getData())));
  }
}

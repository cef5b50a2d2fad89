package de.dramerex.robotics.depth;

import de.dramerex.robotics.processor.SyncProcessor2;
import de.dramerex.robotics.ptu.PtuDeflection;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.state.container.StateProvider;

/**
 * This processor converts a depth image into a new coordinate system. The new pose is determined by
 * an additional provider which provides the pan-tilt-unit deflection of the depth camera as state.
 * The converted depth image keeps the time stamp of the original depth image.
 */
public class DepthImagePoseConverter
    extends SyncProcessor2<DepthImage, PtuDeflection> {

  /**
   * Converted images go to a single-state container unless a different container is supplied.
   */
  private StateContainer<DepthImage> convertedImageContainer =
      StateContainers.<DepthImage>single();

  /**
   * Initializes a new instance of the class.
   * 
   * @param name The name of the state processor.
   */
  public DepthImagePoseConverter(final String name) {
    super(name);
  }

  /**
   * Initializes a new instance of the class.
   * 
   * @param name The name of the state processor.
   * @param imageProvider The state provider of the original depth image which should be converted
   *        into a new coordinate system.
   * @param ptuDeflectionProvider The state provider which receives the new pose of the depth camera
   *        which is completely described with its pan-tilt-unit deflection.
   */
  public DepthImagePoseConverter(final String name, final StateProvider<DepthImage> imageProvider,
      final StateProvider<PtuDeflection> ptuDeflectionProvider) {
    // The image provider is the primary input and the deflection provider is the secondary input.
    super(name, imageProvider, ptuDeflectionProvider);
  }

  /**
   * Initializes a new instance of the class.
   * 
   * @param name The name of the state processor.
   * @param imageProvider The state provider of the original depth image which should be converted
   *        into a new coordinate system.
   * @param ptuDeflectionProvider The state provider which receives the new pose of the depth camera
   *        which is completely described with its pan-tilt-unit deflection.
   * @param convertedImageContainer The state container which stores the converted depth images.
   */
  public DepthImagePoseConverter(final String name, final StateProvider<DepthImage> imageProvider,
      final StateProvider<PtuDeflection> ptuDeflectionProvider,
      final StateContainer<DepthImage> convertedImageContainer) {
    this(name, imageProvider, ptuDeflectionProvider);
    this.convertedImageContainer = convertedImageContainer;
  }

  @Override
  protected void onStart() {
    // Converted images left over from an earlier run are removed at every start.
    convertedImageContainer.clear();
  }

  @Override
  protected void onData(final State<DepthImage> depthImageState,
      final State<PtuDeflection> deflectionState) {

    final DepthImage image = depthImageState.getData();
    final PtuDeflection deflection = deflectionState.getData();

    // The new measuring pose combines the deflection's mount pose with the image's own measuring
    // pose, with the mount pose as the receiver of add. The image is then recreated for that pose.
    final DepthImage convertedImage =
        image.create(deflection.getMountPose().add(image.getMeasuringPose()));

    // The time stamp comes from the depth image, not from the deflection state.
    convertedImageContainer.add(State.of(depthImageState.getTime(), convertedImage));
  }

  /**
   * Set a new state provider for the original and non-converted depth images.
   * 
   * @param imageProvider The state provider of the original depth image which should be converted
   *        into a new coordinate system.
   */
  public void setOriginalImageProvider(final StateProvider<DepthImage> imageProvider) {
    setPrimaryProvider(imageProvider);
  }

  /**
   * Sets a new state provider which represents the pose definitions by pan-tilt-unit deflections.
   * 
   * @param ptuDeflectionProvider The state provider which receives the new pose of the depth camera
   *        which is completely described with its pan-tilt-unit deflection.
   */
  public void setPtuDeflectionProvider(
      final StateProvider<PtuDeflection> ptuDeflectionProvider) {
    setSecondaryProvider(ptuDeflectionProvider);
  }

  /**
   * Sets a pair of new state providers which are used as the primary and secondary provider for the
   * internal state processor.
   * 
   * @param imageProvider The state provider of the original depth image which should be converted
   *        into a new coordinate system.
   * @param ptuDeflectionProvider The state provider which receives the new pose of the depth camera
   *        which is completely described with its pan-tilt-unit deflection.
   */
  public void setProviders(final StateProvider<DepthImage> imageProvider,
      final StateProvider<PtuDeflection> ptuDeflectionProvider) {
    // The image provider is assigned before the deflection provider.
    setOriginalImageProvider(imageProvider);
    setPtuDeflectionProvider(ptuDeflectionProvider);
  }

  public void setConvertedImageContainer(
      final StateContainer<DepthImage> imageContainer) {
    // Consumers that already hold the result of getConvertedImageProvider keep reading the old
    // container.
    this.convertedImageContainer = imageContainer;
  }

  public StateProvider<DepthImage> getConvertedImageProvider() {
    return convertedImageContainer;
  }
}

/*
 * Callback that receives the asset manager together with a particle ResourceData result.
 */
package app.callback;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.particles.ResourceData;

public interface ResultHandler<T> {
    void onResult(AssetManager assetManager, ResourceData result);
}

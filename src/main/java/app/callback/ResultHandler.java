package app.callback;

import com.badlogic.gdx.assets.AssetManager;
import q2.Result;

/**
 * Callback invoked with an asset manager and a result object.
 */
public interface ResultHandler<T> {
    void onResult(AssetManager assetManager, Result result);
}

package app.screen;

import com.badlogic.gdx.Gdx;

/**
 * hide() and show() are overridden empty, skipping BaseScreen's input and page setup and teardown.
 */
public class EmptyScreen extends BaseScreen {
    @Override
    public void render(float delta) {
        Gdx.app.exit();
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }
}

package app.screen;

import b2.Gdx;

/**
 * c() and show() are overridden empty, skipping BaseScreen's input and page setup and teardown.
 */
public class EmptyScreen extends BaseScreen {
    @Override
    public void render(float delta) {
        Gdx.app.f();
    }

    @Override
    public void c() {

    }

    @Override
    public void show() {

    }
}

/*
 * Shared libGDX screen that runs one GamePage stage, chosen by the overridable createScene. show
 * builds or reuses the page, calls initStage and loadAssets, and gives the page input and the BACK
 * key. render clears to black, and on the first frame where the shared AssetManager has finished
 * loading it resumes the page, calls disposeStage and startLoading, and fades the root in. hide
 * clears the global PageStack, disposes the page and drops input, so the next show starts a new
 * page. pause and resume only forward to the page.
 */
package app.screen;

import app.play.GamePage;
import app.play.PageStack;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.cyrira.ancientbubble.GameApp;

public abstract class BaseScreen implements Screen {
    protected GamePage page = null;

    /**
     * Starts true so render skips the start-up block until show sets it false and loading
     * completes.
     */
    private boolean pageStarted = true;
    private boolean introPlayed = false;
    /**
     * Read from the running GameApp when the screen is constructed, so Gdx.app must already be set
     * by then.
     */
    private AssetManager assets = ((GameApp)Gdx.app.getApplicationListener()).getAssetManager();

    @Override
    public void render(float deltaTime) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if(this.page == null) return;
        // runs once, on the first frame after show() in which all queued assets are loaded
        if(!pageStarted && assets.update()) {
            pageStarted = true;
            this.page.onResume();
            this.page.disposeStage();

            // Root alpha drops to 0.3, and the action below raises it back to 1 over 0.3 seconds.
            this.page.getRoot().getColor().a = 0.3f;

            this.page.startLoading();

            this.page.getRoot().addAction(Actions.alpha(1f, 0.3f));
            introPlayed = true;
        }

        this.page.act(deltaTime);
        if(page != null)
            page.draw();
    }

    @Override
    public void resize(int width, int height) {
        if(page != null)
            page.getViewport().update(width, height, true);
    }

    @Override
    public void hide() {
        PageStack.stack.clear();
        if(page != null) {
            page.dispose();
            page.onDispose();
            page = null;
        }

        Gdx.input.setInputProcessor(null);
        Gdx.input.setCatchKey(Input.Keys.BACK, false);
    }

    protected GamePage createScene() {
        return new GamePage();
    }

    @Override
    public void pause() {
        if(page != null) {
            this.page.onPause();
        }
    }

    @Override
    public void resume() {
        if(page != null) {
            this.page.onResume();
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void show() {
        // An existing page is reused; a new one is created only after hide() has cleared it or on
        // first show.
        if(this.page == null)
            this.page = this.createScene();

        this.page.initStage();
        this.page.loadAssets();
        pageStarted = false;

        Gdx.input.setInputProcessor(this.page);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }
}

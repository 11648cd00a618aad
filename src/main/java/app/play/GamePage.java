/*
 * Base scene2d stage for the game's pages, with lifecycle hooks that subclasses override.
 * startLoading sets the state to Loading, calls the platform's refresh and setEnabled(false), then
 * buildPage; onDispose sets the state to Hide and calls unloadAssets. initStage and disposeStage
 * add and remove a child group. Back and Escape close the top dialog on the shared PageStack, or
 * call showFallbackPage when no dialog is closed.
 */
package app.play;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.assets.AssetManager;

import app.dialog.BaseDialog;

import app.sound.Services;

import com.cyrira.ancientbubble.GameApp;

import com.badlogic.gdx.utils.viewport.ExtendViewport;

import com.badlogic.gdx.math.Vector3;

public class GamePage extends Stage {
	protected Group stage;
	enum PageState {
		None, Loading, Wait, Finish, Pause, GameOver,
		Mission,
		Shop,
		Hide,
		AskExtraMove,
		WinDlg,
		BuyBooster,
		SaleDialog
	}
	protected PageState state;
	protected boolean stageReleased = false;

	public GamePage() {
		// The viewport keeps at least 640 by 1280 world units and extends up to 800 by 1344 to fit
		// the screen's aspect.
		super(new ExtendViewport(640, 1280, 800, 1344));
	}

	public void initStage() {
		stageReleased = false;
		stage = new Group();
		this.addActor(stage);
	}

	public void disposeStage() {
		stageReleased = true;
		if (stage != null) {
			stage.remove();
			stage = null;
		}
	}

	protected void buildPage() {
	}

	public void startLoading() {
		state = PageState.Loading;
		Services.getInstance().getPlatform().refresh();
		Services.getInstance().getPlatform().setEnabled(false);

		buildPage();
	}

	protected void showFallbackPage()
	{
		//empty
	}

	public void popPage() {
		BaseDialog dialog = null;
		boolean isClosed = false;
		// Pops from the top, discarding null entries, until a non-null dialog turns up or the
		// stack is empty; each entry looked at is removed, even when it is null.
		if (PageStack.stack.size() > 0) {
			int pageId = PageStack.stack.size() - 1;
			dialog = PageStack.stack.get(pageId);
			PageStack.stack.remove(pageId);
			while (dialog == null && PageStack.stack.size() > 0) {
				pageId = PageStack.stack.size() - 1;
				dialog = PageStack.stack.get(pageId);
				PageStack.stack.remove(pageId);
			}
		}
		if (dialog != null) {
			dialog.close();
			isClosed = true;
		}

		if (!isClosed) {
			showFallbackPage();
		}
	}

	@Override
	public boolean keyDown(int keycode) { 

		if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
			popPage();
			// The back or escape press is taken here and never passed to super.keyDown.
			return false;
		}

		return super.keyDown(keycode);
	}

	public void onDispose() {
		state = PageState.Hide;
		this.unloadAssets();
	}

	protected void unloadAssets() {
		//empty
	}

	public void onShow() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void loadAssets() {
		//empty
	}

	protected AssetManager getAssets() {
		// Casts the application listener to GameApp, so any other listener type throws
		// ClassCastException.
		return ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
	}

	protected Vector3 transition = new Vector3();
}

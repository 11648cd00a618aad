/*
 * Checks how SoundManager picks between menu and level music and how the music and sound toggles
 * silence it, using the Mockito-mocked audio from HomePageTest.mockAudio.
 */
package app.sound;

import static org.mockito.Mockito.*;

import app.play.HomePageTest;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.GdxRuntimeException;
import org.junit.Test;
import testutil.GameRunner;

public class SoundManagerTest {
    @Test
    public void levelMusicReplacesMenuMusicAndSwitchesOffWithSoundAndMusic() throws Exception {
        GameRunner.onGame(() -> {
            AssetManager assets = HomePageTest.mockAudio();
            SoundManager sounds = SoundManager.getInstance();
            Music menu = assets.get("sounds/menu_bg1.ogg", Music.class);
            Music level = assets.get("sounds/background1.ogg", Music.class);
            clearInvocations(menu, level); // the loaded tracks may be the ones earlier tests played
            // The menu track reports that it is playing, so switching to Play has to stop it.
            when(menu.isPlaying()).thenReturn(true);
            sounds.updateMusic(SoundManager.Scene.Play, true);
            verify(menu, atLeastOnce()).stop();
            verify(level, atLeastOnce()).play();
            // Turns both music and sound off; the finally block toggles them back so later tests
            // run with the same settings.
            sounds.toggleMusic();
            sounds.toggleSound();
            // Invocations are cleared after the toggles, so only calls made while both are off are
            // verified.
            clearInvocations(menu, assets.get("sounds/click.ogg", Sound.class));
            try {
                sounds.updateMusic(SoundManager.Scene.Menu, true);
                sounds.playSound(SoundManager.SoundId.Click);
                verify(menu, never()).play();
                verify(assets.get("sounds/click.ogg", Sound.class), never()).play();
            } finally {
                sounds.toggleMusic();
                sounds.toggleSound();
            }
            return null;
        });
    }

    @Test
    public void aBackgroundTrackThatFailsToLoadLeavesTheOtherMusicWorking() throws Exception {
        GameRunner.onGame(() -> {
            AssetManager assets = HomePageTest.mockAudio();
            try {
                // All three background tracks are unloaded, and any new music whose file name
                // starts with "background" throws, so a reload finds none of them.
                for (int i = 1; i <= 3; i++) assets.unload("sounds/background" + i + ".ogg");
                when(Gdx.audio.newMusic(argThat(file -> file.name().startsWith("background")))).thenThrow(new GdxRuntimeException("unreadable"));
                // Releasing the singleton makes getInstance build a fresh manager that goes
                // through the failing load.
                SoundManager.getInstance().release();
                SoundManager sounds = SoundManager.getInstance();
                sounds.initSoundPaths();
                sounds.load();
                Music menu = assets.get("sounds/menu_bg1.ogg", Music.class);
                when(menu.isPlaying()).thenReturn(true);
                sounds.updateMusic(SoundManager.Scene.Play, true);
                // Even with the level tracks failing, switching to Play still stops the menu
                // track, and the following calls must not throw.
                verify(menu).stop();
                sounds.updateMusic(SoundManager.Scene.Play, false);
                sounds.updateMusic(SoundManager.Scene.Menu, true);
            } finally {
                // Calling mockAudio again restores working mocked audio for later tests.
                HomePageTest.mockAudio();
            }
            return null;
        });
    }
}

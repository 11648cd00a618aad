/*
 * Checks that a ResourceBinder binds only the handlers its acceptsResource admits: an accepted
 * handler is stored in resource and bindResource returns true, while a refused one returns false
 * and leaves the stored handler as it was.
 */
package app.loader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.callback.ResultHandler;
import com.badlogic.gdx.graphics.g3d.particles.ParticleControllerComponent;
import org.junit.Test;

public class ResourceBinderTest {
  /**
   * A marker subtype, so acceptsResource can tell handlers apart with instanceof.
   */
  interface TextHandler extends ResultHandler<String> {
  }

  @Test
  public void bindsOnlyWhatItAccepts() {
    ResourceBinder<String, TextHandler> binder = new ResourceBinder<String, TextHandler>() {
      @Override
      public boolean acceptsResource(ResultHandler<?> handler) {
        return handler instanceof TextHandler;
      }

      @Override
      public ParticleControllerComponent copy() {
        // Only there to fill in the abstract copy method; the test never calls it.
        return this;
      }
    };
    TextHandler accepted = (manager, result) -> { };
    assertTrue(binder.bindResource(accepted));
    // This lambda is not a TextHandler, so it is refused and resource still holds the accepted
    // handler.
    assertFalse(binder.bindResource((manager, result) -> { }));
    assertSame(accepted, binder.resource);
  }
}

/*
 * Abstract particle-controller component that holds one typed ResultHandler. Subclasses decide
 * through acceptsResource which handlers fit, and bindResource stores only the ones they accept.
 */
package app.loader;

import app.callback.ResultHandler;

import com.badlogic.gdx.graphics.g3d.particles.ParticleControllerComponent;

public abstract class ResourceBinder<D, T extends ResultHandler<D>> extends ParticleControllerComponent {
    protected T resource;

    protected ResourceBinder() {
    }

    /**
     * The cast is unchecked, so acceptsResource must accept only handlers that really are T.
     * Otherwise the error surfaces later as a ClassCastException wherever resource is used. A
     * rejected handler leaves the previous resource in place.
     */
    public boolean bindResource(ResultHandler<?> handler) {
        if (acceptsResource(handler)) {
            resource = (T) handler;
            return true;
        }
        return false;
    }

    public abstract boolean acceptsResource(ResultHandler<?> handler);
}

package app.loader;

import app.callback.ResultHandler;

import app.base.BaseLoader;

public abstract class ResourceBinder<D, T extends ResultHandler<D>> extends BaseLoader {
    protected T resource;

    protected ResourceBinder() {
    }

    /**
     * Stores the handler only if acceptsResource allows it; on false the previous resource is
     * kept.
     */
    public boolean bindResource(ResultHandler<?> handler) {
        if (acceptsResource(handler)) {
            // The cast is unchecked, so acceptsResource must only accept instances of T, or a
            // ClassCastException surfaces later where resource is used.
            resource = (T) handler;
            return true;
        }
        return false;
    }

    public abstract boolean acceptsResource(ResultHandler<?> handler);
}

package com.norvario.core.manifest.models;

import android.widget.FrameLayout;

import com.norvario.core.models.MainManifestFeed;

/**
 * A custom addition to the manifest, registered under a key: a feature type whose delegate (a
 * ValueDelegate of FeatureObject) opens it, a menu icon named by the key (a drawable resource),
 * and/or a home-screen layout section built into a container by overriding build.
 * com.norvario.core.models.Extension names this same class.
 */
public class Extension {

    private final String key;
    private final int resource;
    private final Object delegate;

    public Extension(String key, int resource, Object delegate) {
        this.key = key;
        this.resource = resource;
        this.delegate = delegate;
    }

    public String getKey() {
        return key;
    }

    public int getResource() {
        return resource;
    }

    public Object getDelegate() {
        return delegate;
    }

    /**
     * Builds the layout section for this key into container. An extension that adds no layout
     * section leaves the container empty.
     */
    public void build(MainManifestFeed manifest, FrameLayout container) {
    }
}

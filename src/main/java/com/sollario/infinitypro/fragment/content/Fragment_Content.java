/*
 * Abstract base for content screens. Subclasses load, theme and cancel their content, and share a
 * toolbar and a listener that is told when the fragment is ready.
 */
package com.sollario.infinitypro.fragment.content;

import android.support.v7.widget.Toolbar;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.Fragment_Basic;

public abstract class Fragment_Content extends Fragment_Basic{
	public abstract void loadContent();
	public abstract void applyTheme();
	public abstract void cancelLoading( final boolean clearExistingContent );
	protected Toolbar mToolbar;
	public Listeners.Listener_ContentFragmentReady mReadyListener;
}

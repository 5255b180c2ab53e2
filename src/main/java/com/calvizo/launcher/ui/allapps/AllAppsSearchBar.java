/*
 * Runs the search bar at the top of the all-apps page. It toggles between a collapsed state
 * (search button plus hint) and an expanded text box, and turns typed text into searches over the
 * app list. createView inflates the layout and registers this object as the click, text, focus and
 * editor-action listener. onBind must run before any text change or close, because
 * searchController is null until it does. Each edit cancels the current search and then either
 * starts a new one or calls the inherited listener's onRefresh. closeSearch undoes expansion and
 * hides the keyboard.
 */
package com.calvizo.launcher.ui.allapps;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.allapps.adapter.AdapterItem;
import com.calvizo.launcher.ui.view.ExtendedEditText;
import com.calvizo.launcher.util.AppConfig;
import com.calvizo.launcher.util.ViewUtils;

import java.util.List;

final class AllAppsSearchBar extends AllAppsPageBinder implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
	private final Context context;
	private ViewGroup rootView;
	private View searchBar;
	private View searchButton;
	AllAppsRecyclerView appsRecyclerView;
	ExtendedEditText searchBox;
	View searchContainer;
	private View hintText;
	private View dismissButton;
	final InputMethodManager inputMethodManager;
	private AllAppsSearchController searchController;

	public AllAppsSearchBar(Context context, ViewGroup rootView, AllAppsRecyclerView allAppsRecyclerView) {
		this.context = context;
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		inputMethodManager = (InputMethodManager) this.context.getSystemService("input_method");
		this.rootView = rootView;
		appsRecyclerView = allAppsRecyclerView;
	}

	@Override
	public View createView(ViewGroup parent) {
        searchBar = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_search_bar, parent, false);
		searchBar.setOnClickListener(this);
		searchButton = searchBar.findViewById(R.id.search_button);
		hintText = searchBar.findViewById(R.id.hint_search_text_view);
		searchContainer = searchBar.findViewById(R.id.search_container);
		dismissButton = searchContainer.findViewById(R.id.dismiss_search_button);
		dismissButton.setOnClickListener(this);
		searchBox = (ExtendedEditText) searchContainer.findViewById(R.id.search_box_input);
		searchBox.addTextChangedListener(this);
		searchBox.setOnEditorActionListener(this);
		searchBox.setOnFocusChangeListener(this);
		searchBox.setOnBackKeyListener(new ExtendedEditText.OnBackKeyListener() {
			@Override
            public boolean onBackKey() {
                // Back closes the search only when the trimmed query is blank or nothing matched;
                // returning false otherwise leaves the key to default handling, so a query with
                // results is kept.
                if(AppConfig.trim(searchBox.getEditableText().toString()).isEmpty() || appModel.hasNoFilteredResults()) {
                    closeSearch(true, requestFocusRunnable);
					return true;
				}
				return false;
			}
		});
		return searchBar;
	}

	@Override
	public void refreshContent() {
		// Focus is requested before expanding; the expand animation requests it again when it
		// ends, together with the keyboard.
		searchBox.requestFocus();
		expandSearchBar();
	}

	@Override
	public boolean hasPendingChanges() {
		// Reports pending work for as long as the text box holds focus.
		return searchBox.isFocused();
	}

	@Override
	protected void onBind() {
		// Rebuilt on every bind so searches run over the app list current at bind time.
		searchController = new AllAppsSearchController(context, appModel.getApps());
	}

	@Override
	public void release() {
		// Closes instantly with no follow-up focus change.
		closeSearch(false, null);
	}

	@Override
	public void onClick(View v) {
		if (v == searchBar) {
			expandSearchBar();
		} else if (v == dismissButton) {
			closeSearch(true, requestFocusRunnable);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String editable = s.toString();
		// An empty query runs no search: the pending one is cancelled and the list is refreshed
		// instead.
		if (editable.isEmpty()) {
			searchController.cancel(true);
			listener.onRefresh();
			return;
		}
		// Any running search is cancelled before the new query starts.
		searchController.cancel(false);
		searchController.doSearch(editable, listener);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.search_box_input && hasFocus) {
            // The returned instance is discarded; one debug entry is logged each time the box
            // gains focus.
            CrashReporter.getInstance(context);
            CrashReporter.logDebugInfo("user_search_in_all_apps");
        }
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// actionId 3 is EditorInfo.IME_ACTION_SEARCH; it is only handled when at most one app is
		// filtered in, e.g. two matches return false.
		if (actionId != 3 || appModel.getNumFilteredApps() > 1) {
			return false;
		}
		List<AdapterItem> matchingApps = appModel.getAdapterItems();
		// Picks the first item of view type 2, 32 or 64, which AdapterItem builds for apps,
		// selected apps and actions.
		for (int i = 0; i < matchingApps.size(); i++) {
			switch (matchingApps.get(i).viewType) {
			case 2:
			case 32:
			case 64:
				// The view of adapter position i, which is not child i once the list scrolled.
				View matchView = appsRecyclerView.getLayoutManager().findViewByPosition(i);
				// A matching item that has no laid-out view cannot be clicked, so the action is
				// left unhandled.
				if (matchView == null) {
					return false;
				}
				matchView.performClick();
				inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
				return true;
			}
		}
		return false;
	}

	private void expandSearchBar() {
		// The 18dp is converted to pixels so the slide distance matches across screen densities.
		int offsetDp = 18; // offset horizontal animation by 18dp
		int offsetPx = AppConfig.dpToPx((float) offsetDp, context.getResources()
                .getDisplayMetrics());
		// The container starts transparent and shifted right by offsetPx, then fades in and slides
		// to 0 over 175ms; the keyboard is only shown once it has arrived.
		searchContainer.setVisibility(View.VISIBLE);
		searchContainer.setAlpha(0f);
		searchContainer.setTranslationX((float) offsetPx);
        searchContainer.animate().alpha(1f).translationX(0f).setDuration(175L).withLayer()
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        searchBox.requestFocus();
                        inputMethodManager.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
		// The button fades out while sliding left by the same offset, and the hint hides after
		// 100ms.
		searchButton.animate().alpha(0f).translationX((float) (-offsetPx)).setDuration(100L).withLayer()
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        hideHint();
                    }
                });
	}

	void closeSearch(boolean animate, final Runnable onClosed) {
		searchController.cancel(true);
		// Captured before any animation so the end action clears only if text was present when
		// closing began.
		final boolean clearText = searchBox.getText().toString().length() > 0;

		int offsetDp = 18; // offset horizontal animation by 18dp
		final int offsetPx = AppConfig.dpToPx((float) offsetDp, this.context.getResources().getDisplayMetrics());

		if (animate) {
            // Hiding, clearing and refreshing wait for the 175ms fade to finish; clearing also
            // fires afterTextChanged with empty text.
            searchContainer.animate().alpha(0f).translationX(0f).setDuration(175L).withLayer()
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
							searchContainer.setVisibility(View.INVISIBLE);
							if (clearText) {
								searchBox.getText().clear();
							}
							listener.onRefresh();
							if (onClosed != null) {
								onClosed.run();
							}
                        }
                    });
            // The button restarts from the left offset that expandSearchBar left it at.
            searchButton.setTranslationX((float) -offsetPx);
            searchButton.animate().alpha(1f).translationX(0f).setDuration(100L).withLayer()
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
							showHint();
                        }
                    });
		} else {
			// Same steps as the animated end actions, run at once, with the button's alpha and
			// offset reset directly.
			searchContainer.setVisibility(View.INVISIBLE);
			if (clearText) {
				searchBox.getText().clear();
			}
			listener.onRefresh();
			searchButton.setAlpha(1f);
			searchButton.setTranslationX(0f);
			if (onClosed != null) {
				onClosed.run();
			}
			showHint();
		}
		// Runs at once in both paths, before any animation has ended.
		inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	private void showHint() {
		ViewUtils.show(hintText);
	}

	private void hideHint() {
		ViewUtils.hide(new View[] { hintText });
	}

	/**
	 * Given to closeSearch from back and dismiss so focus moves to the app list after closing.
	 */
	Runnable requestFocusRunnable = new Runnable() {
		@Override
        public void run() {
            appsRecyclerView.requestFocus();
		}
	};
}

/*
 * Turns a text field's end icon into a clear-text button that scales and fades in while the field
 * has focus and text, and fades out otherwise. initialize sets the icon, click handler and layout
 * listeners and builds the show and hide animators. The attached listener then hooks the focus
 * listener and text watcher onto the edit text, and both route into animateSuffixVisibility. When
 * the layout's end icon mode later changes away from clear-text, the change listener detaches the
 * watcher and the focus listener. animateSuffixVisibility uses the animators built in initialize,
 * so it must not be reached before initialize has run.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.textfield.TextInputLayout;

public class ClearTextEndIconDelegate extends EndIconBehavior {
    public final TextWatcher textWatcher = new TextWatcher() {
	@Override // android.text.TextWatcher
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override // android.text.TextWatcher
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
	}

	@Override // android.text.TextWatcher
	public void afterTextChanged(Editable editable) {
	    // While suffix text is set, text changes are ignored here and onSuffixVisibilityChanged
	    // drives the icon instead.
	    if (ClearTextEndIconDelegate.this.textInputLayout.getSuffixText() != null) {
		return;
	    }
	    ClearTextEndIconDelegate.this.animateSuffixVisibility(editable.length() > 0);
	}
    };
    public final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
	@Override // android.view.View.OnFocusChangeListener
	public void onFocusChange(View view, boolean hasFocus) {
	    // The icon shows only with both text and focus; e.g. losing focus with "abc" typed hides
	    // it.
	    boolean isEmpty = TextUtils.isEmpty(((EditText) view).getText());
	    ClearTextEndIconDelegate.this.animateSuffixVisibility(!isEmpty && hasFocus);
	}
    };
    public final TextInputLayout.OnEditTextAttachedListener attachedListener = new TextInputLayout.OnEditTextAttachedListener() {
	@Override // com.google.android.material.textfield.TextInputLayout.OnEditTextAttachedListener
	public void onEditTextAttached(TextInputLayout textInputLayout) {
	    EditText editText = textInputLayout.getEditText();
	    // The starting visibility is set directly, with no animation.
	    boolean shouldShow = editText.hasFocus() && editText.getText().length() > 0;
	    textInputLayout.setEndIconVisible(shouldShow);
	    textInputLayout.setEndIconCheckable(false);
	    editText.setOnFocusChangeListener(ClearTextEndIconDelegate.this.focusChangeListener);
	    // Removing before adding keeps repeated attachment from registering the watcher twice.
	    editText.removeTextChangedListener(ClearTextEndIconDelegate.this.textWatcher);
	    editText.addTextChangedListener(ClearTextEndIconDelegate.this.textWatcher);
	}
    };
    public final TextInputLayout.OnEndIconChangedListener endIconChangedListener = new TextInputLayout.OnEndIconChangedListener() {
    @Override // com.google.android.material.textfield.TextInputLayout.OnEndIconChangedListener
    public void onEndIconChanged(TextInputLayout textInputLayout, final int previousIcon) {
        final EditText editText = textInputLayout.getEditText();
        // Cleanup runs only when the previous icon mode was the clear-text one.
        if (editText != null && previousIcon == TextInputLayout.END_ICON_CLEAR_TEXT) {
            // The watcher is removed in a task posted to the edit text, while the focus listener
            // below is cleared at once.
            editText.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    editText.removeTextChangedListener(ClearTextEndIconDelegate.this.textWatcher);
                }
            });
            // The focus listener is cleared only if it is still this delegate's, leaving one set
            // by other code in place.
            if (editText.getOnFocusChangeListener() == ClearTextEndIconDelegate.this.focusChangeListener) {
                editText.setOnFocusChangeListener(null);
            }
        }
    }
	};
	/**
	 * Scale-up and fade-in played together when showing; null until initialize runs.
	 */
	public AnimatorSet showAnimatorSet;
	/**
	 * Fade-out from alpha 1 to 0 used when hiding; null until initialize runs.
	 */
	public ValueAnimator hideAnimator;

	public ClearTextEndIconDelegate(TextInputLayout textInputLayout) {
		super(textInputLayout);
	}

	@Override
	public void initialize() {
		this.textInputLayout.setEndIconDrawable(AppCompatResources.getDrawable(this.context, R.drawable.ic_clear_text));
		this.textInputLayout.setEndIconContentDescription(this.textInputLayout.getResources().getText(R.string.clear_text));
		this.textInputLayout.setEndIconOnClickListener(new View.OnClickListener() {
			@Override // android.view.View.OnClickListener
			public void onClick(View view) {
				// Clearing the text fires the watcher's afterTextChanged with length 0, which
				// hides the icon when no suffix is set.
				Editable text = ClearTextEndIconDelegate.this.textInputLayout.getEditText().getText();
				if (text != null) {
					text.clear();
				}
				ClearTextEndIconDelegate.this.textInputLayout.refreshEndIconDrawableState();
			}
		});
		this.textInputLayout.addOnEditTextAttachedListener(this.attachedListener);
		this.textInputLayout.addOnEndIconChangedListener(this.endIconChangedListener);
		// Showing scales from 0.8 to 1.0 over 150 ms while a 100 ms fade-in runs from 0 to 1.
		ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);
		scaleAnimator.setInterpolator(AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR);
		scaleAnimator.setDuration(150L);
		scaleAnimator.addUpdateListener(new ScaleUpdateListener(this));
		ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		TimeInterpolator fadeInterpolator = AnimationUtils.LINEAR_INTERPOLATOR;
		fadeInAnimator.setInterpolator(fadeInterpolator);
		fadeInAnimator.setDuration(100L);
		fadeInAnimator.addUpdateListener(new AlphaUpdateListener(this));
		AnimatorSet animatorSet = new AnimatorSet();
		this.showAnimatorSet = animatorSet;
		animatorSet.playTogether(scaleAnimator, fadeInAnimator);
		this.showAnimatorSet.addListener(new ShowAnimationListener(this));
		ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
		this.hideAnimator = fadeOutAnimator;
		fadeOutAnimator.setInterpolator(fadeInterpolator);
		this.hideAnimator.setDuration(100L);
		this.hideAnimator.addUpdateListener(new AlphaUpdateListener(this));
		this.hideAnimator.addListener(new HideAnimationListener(this));
	}

	@Override
	public void onSuffixVisibilityChanged(boolean visible) {
		// With no suffix text this event is ignored, since the text watcher handles visibility
		// then.
		if (this.textInputLayout.getSuffixText() == null) {
			return;
		}
		animateSuffixVisibility(visible);
	}

	public final void animateSuffixVisibility(final boolean show) {
		// skip the animation when the icon is already in the requested state
		final boolean skipAnimation = this.textInputLayout.isEndIconVisible() == show;
		// A show request while the show set is running does nothing; a hide request always cancels
		// the show set and restarts the fade-out.
		if (show && !this.showAnimatorSet.isRunning()) {
			this.hideAnimator.cancel();
			this.showAnimatorSet.start();
			if (skipAnimation) {
				this.showAnimatorSet.end();
			}
		} else if (!show) {
			this.showAnimatorSet.cancel();
			this.hideAnimator.start();
			if (skipAnimation) {
				this.hideAnimator.end();
			}
		}
	}
}

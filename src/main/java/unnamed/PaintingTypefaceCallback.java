/*
 * Wraps a font callback so that a retrieved typeface is first applied to a text paint and then
 * passed on to the delegate; a failure goes straight to the delegate with the same reason.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

public class PaintingTypefaceCallback extends TextAppearanceFontCallback {
   public final TextAppearance applier;
   public final TextPaint paint;
   public final TextAppearanceFontCallback delegate;

   public PaintingTypefaceCallback(TextAppearance applier, TextPaint paint, TextAppearanceFontCallback delegate) {
      super();
      this.applier = applier;
      this.paint = paint;
      this.delegate = delegate;
   }

   @Override
   public void onFontRetrievalFailed(int reason) {
      this.delegate.onFontRetrievalFailed(reason);
   }

   @Override
   public void onFontRetrieved(Typeface typeface, boolean synchronous) {
      // The paint is updated before the delegate runs, so the delegate is called with the paint
      // already set to the new typeface.
      this.applier.updateTextPaintMeasureState(this.paint, typeface);
      this.delegate.onFontRetrieved(typeface, synchronous);
   }
}

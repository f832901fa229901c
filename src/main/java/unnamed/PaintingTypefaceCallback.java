package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Applies a retrieved typeface to the paint before forwarding it; failures are forwarded
 * unchanged.
 */
public class PaintingTypefaceCallback extends FontRetrievalCallback {
   public final TextStyle applier;
   public final TextPaint paint;
   public final FontRetrievalCallback delegate;

   public PaintingTypefaceCallback(TextStyle applier, TextPaint paint, FontRetrievalCallback delegate) {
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
      // The paint is styled first, so the delegate already sees the new typeface.
      this.applier.applyTypeface(this.paint, typeface);
      this.delegate.onFontRetrieved(typeface, synchronous);
   }
}

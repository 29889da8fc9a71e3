/*
 * Holds direct references to an inline suggestion row's root layout, its close icon and its text
 * label, so callers can reach each view without looking it up.
 */
package helium314.keyboard.latin.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;

public final class InlineSuggestionBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView inlineSuggestionClose;

  @NonNull
  public final TextView inlineSuggestionText;

  /**
   * Stores the given views as they are; the fields are final, so a different row needs a new
   * binding.
   */
  public InlineSuggestionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView inlineSuggestionClose, @NonNull TextView inlineSuggestionText) {
    this.rootView = rootView;
    this.inlineSuggestionClose = inlineSuggestionClose;
    this.inlineSuggestionText = inlineSuggestionText;
  }
}

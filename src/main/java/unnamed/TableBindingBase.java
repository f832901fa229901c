/*
 * Abstract data-binding base holding the views of one layout: four TableLayouts, a
 * HorizontalScrollView and thirteen TextViews, plus the DnsDiagViewModel to bind them to. The
 * constructor passes the binding component, root view and local field count to ViewDataBinding,
 * then stores each view as given, with no null checks. Subclasses decide how setViewModel applies
 * the model to these views.
 */
package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TableBindingBase extends ViewDataBinding {

    /**
     * Set to 0 in the static block below and not read anywhere in this class.
     */
    public static final int DEFAULT_VALUE;

    public final TableLayout detailTable;
    public final TextView eighthValueText;
    public final TextView fifthValueText;
    public final TextView firstValueText;
    public final TextView fourthValueText;
    public final TextView footerNoteText;
    public final TextView footerText;
    public final HorizontalScrollView scrollView;
    public final TextView seventhValueText;
    public final TextView secondValueText;
    public final TextView sixthValueText;
    public final TableLayout tableLeft;
    public final TableLayout tableMiddle;
    public final TableLayout tableRight;
    public final TextView thirdValueText;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView valueText;
    /**
     * Public and non-final, unlike the view fields; setViewModel is abstract, so storing the model
     * here is left to subclasses.
     */
    public DnsDiagViewModel viewModel;

    static {
        DEFAULT_VALUE = 0;
    }

    public abstract void setViewModel(DnsDiagViewModel dnsDiagViewModel);

    public TableBindingBase(Object bindingComponent, View view, int localFieldCount,
                            TableLayout tableLeft, TableLayout tableMiddle, TableLayout tableRight,
                            HorizontalScrollView scrollView, TextView titleText, TextView subtitleText,
                            TextView valueText, TextView firstValueText, TextView secondValueText, TextView thirdValueText,
                            TextView fourthValueText, TextView fifthValueText, TextView sixthValueText, TextView seventhValueText,
                            TextView eighthValueText, TableLayout detailTable, TextView footerText, TextView footerNoteText) {
        // localFieldCount goes to ViewDataBinding, which sizes its tracking of observed fields
        // from it.
        super(bindingComponent, view, localFieldCount);
        this.tableLeft = tableLeft;
        this.tableMiddle = tableMiddle;
        this.tableRight = tableRight;
        this.scrollView = scrollView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.firstValueText = firstValueText;
        this.secondValueText = secondValueText;
        this.thirdValueText = thirdValueText;
        this.fourthValueText = fourthValueText;
        this.fifthValueText = fifthValueText;
        this.sixthValueText = sixthValueText;
        this.seventhValueText = seventhValueText;
        this.eighthValueText = eighthValueText;
        this.detailTable = detailTable;
        this.footerText = footerText;
        this.footerNoteText = footerNoteText;
    }
}

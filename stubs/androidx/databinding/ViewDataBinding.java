// Stand-in for androidx.databinding.ViewDataBinding: the data-binding runtime is served at no
// version, so this keeps only what the project's bindings use: the root view they bind.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding
{
  private final View root;

  /**
   * bindingComponent and localFieldCount are ignored here, unlike the library.
   */
  protected ViewDataBinding( final Object bindingComponent, final View root, final int localFieldCount )
  {
    this.root = root;
  }

  public View getRoot( )
  {
    return root;
  }
}

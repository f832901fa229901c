/*
 * Builds the DNS lookup screen. It inflates the layout, binds it to a DnsDiagViewModel obtained
 * through the AndroidViewModel factory, and starts a lookup when the button is pressed.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * The DNS diagnostics screen: the lookup form and the reply of the last lookup.
 */
public final class DnsDiagActivity extends AppCompatActivity
{
  public DnsDiagBinding binding;

  @Override
  protected void onCreate( final Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    final View root = getLayoutInflater( ).inflate( R.layout.dns_diag, null );
    setContentView( root );
    binding = new DnsDiagBinding( this, root );
    // The provider keeps one model per activity, so the inputs and the last result survive a
    // configuration change such as rotation.
    final DnsDiagViewModel model = new ViewModelProvider( this, new ViewModelProvider.AndroidViewModelFactory( getApplication( ) ) )
        .get( DnsDiagViewModel.class );
    binding.setViewModel( model );
    binding.lookupButton.setOnClickListener( view -> model.startLookup( false ) );
  }
}

package unnamed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * An AndroidViewModel that keeps tagged objects and closes the Closeable ones when it is cleared.
 */
public class BaseViewModel extends AndroidViewModel
{
  private final Map<String, Object> tags = new HashMap<>( );

  public BaseViewModel( final Application application )
  {
    super( application );
  }

  public Object getTag( final String key )
  {
    // Every access holds the map's lock, since a HashMap does not synchronize itself.
    synchronized( tags )
    {
      return tags.get( key );
    }
  }

  /**
   * Stores the value unless the key already has one, and returns the value the key holds.
   */
  @SuppressWarnings( "unchecked" )
  public <T> T setTagIfAbsent( final String key, final T value )
  {
    synchronized( tags )
    {
      final Object previous = tags.get( key );

      // A key stored with a null value counts as absent, so a later call replaces it.
      if( previous != null )
      {
        return (T) previous;
      }

      tags.put( key, value );
      return value;
    }
  }

  @Override
  protected void onCleared( )
  {
    synchronized( tags )
    {
      // Only Closeable values, such as a CloseableCoroutineScope, are closed; other tags are left
      // as they are.
      for( final Object value : tags.values( ) )
      {
        if( value instanceof Closeable )
        {
          try
          {
            ( (Closeable) value ).close( );
          }
          catch( IOException e )
          {
            throw new RuntimeException( e );
          }
        }
      }
    }
  }
}

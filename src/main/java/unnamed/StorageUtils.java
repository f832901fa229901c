package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class StorageUtils
{
  /** Matcher for /. */
  public static final Pattern SLASH_PATTERN = Pattern.compile( "/" );

  /**
   * Collects the readable storage directories reported by the environment
   * and the given context.
   *
   * @param context Parent {@link Context}
   * @return array of possible storage directories
   */
  public static File[] getStorageDirectories( Context context )
  {
    // use a set, to avoid duplicate directories (like emulated external storage)
    HashSet<String> directories = new HashSet<>( );

    final String rawExternalStorage = System.getenv( "EXTERNAL_STORAGE" );
    final String rawSecondaryStoragesStr = System.getenv( "SECONDARY_STORAGE" );
    final String rawEmulatedStorageTarget = System.getenv( "EMULATED_STORAGE_TARGET" );

    /* No emulated storage target */
    if( TextUtils.isEmpty( rawEmulatedStorageTarget ) )
    {
      // Falls back to a fixed path when EXTERNAL_STORAGE is unset or empty.
      directories.add( !TextUtils.isEmpty( rawExternalStorage ) ? rawExternalStorage : "/storage/sdcard0" );
    }
    else /* Primary emulated SD-CARD */
    {
      String path = "";
      // Appends the last path folder only if it parses as an integer. For example,
      // "/storage/emulated/0" gives "0", so the target plus "/0" is added.
      if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 )
      {
        String absolutePath = Environment.getExternalStorageDirectory( ).getAbsolutePath( );
        String[] folders = SLASH_PATTERN.split( absolutePath );
        String lastFolder = folders[folders.length - 1];
        boolean isDigit = false;
        try
        {
          Integer.valueOf( lastFolder );
          isDigit = true;
        }
        catch( NumberFormatException ignored )
        {
        }
        if( isDigit ) path = lastFolder;
      }

      if( TextUtils.isEmpty( path ) )
      {
        directories.add( rawEmulatedStorageTarget );
      }
      else
      {
        directories.add( rawEmulatedStorageTarget + File.separator + path );
      }
    }

    /* Add all secondary storages */
    if( !TextUtils.isEmpty( rawSecondaryStoragesStr ) )
    {
      // all Secondary SD-CARDs split into array
      Collections.addAll( directories, rawSecondaryStoragesStr.split( File.pathSeparator ) );
    }

    /* Keep each entry that is a readable directory */
    final List<File> result = new ArrayList<>( );

    for( String path : directories )
    {
      File file = new File( path );

      if( file.isDirectory( ) && file.canRead( ) )
      {
        result.add( file );
      }
    }

    // Check for sdcard duplicates on Android 6+
    if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null )
    {
      // Any exception in this block is swallowed, and the entries collected so far are kept.
      try
      {
        for( File path : context.getExternalFilesDirs( null ) )
        {
          // Cuts the app-specific part, e.g. "/storage/emulated/0/Android/data/x/files" becomes
          // "/storage/emulated/0".
          File file = new File( path.getAbsolutePath( ).split( "/Android" )[0] );

          if( file.isDirectory( ) && file.canRead( ) && file.canExecute( ) )
          {
            result.add( file );
          }
        }

        boolean found = false;

        // Keeps only the first entry named "sdcard" or "0". Later ones are treated as the same
        // primary storage under another path, while other repeats stay.
        for( Iterator<File> i = result.iterator( ); i.hasNext( ); )
        {
          File file = i.next( );

          if( ( file.getName( ).equals( "sdcard" ) || file.getName( ).equals( "0" ) ) && !found )
          {
            found = true; // First occurrence
          }
          else if( file.getName( ).equals( "sdcard" ) || file.getName( ).equals( "0" ) )
          {
            i.remove( ); // All following duplicates
          }
        }

      }
      catch( Exception ignored )
      {
      }
    }

    // As last resort use the external storage directory
    if( result.isEmpty( ) )
    {
      File file = Environment.getExternalStorageDirectory( );

      if( file != null && file.isDirectory( ) && file.canRead( ) )
      {
        result.add( file );
      }
    }

    // Appended after the duplicate pass whenever a context provides it, even if an entry for it
    // already exists.
    File file = context != null ? context.getExternalFilesDir( null ) : null;
    if( file != null ) result.add( file );

    return result.toArray( new File[result.size( )] );
  }
}

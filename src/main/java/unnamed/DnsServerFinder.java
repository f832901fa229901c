package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the system's DNS servers.
 */
public final class DnsServerFinder
{
  /** Used when the system names no server. */
  public static final String[] defaultServers = { "8.8.8.8", "8.8.4.4" };

  /** One getprop line such as "[net.dns1]: [10.0.0.1]". */
  private static final Pattern DNS_PROPERTY = Pattern.compile( "^\\[net\\.dns\\d+\\]: \\[(.+)\\]$" );

  public final Context context;

  public DnsServerFinder( final Context context )
  {
    this.context = context;
  }

  /**
   * Reads the addresses of the net.dnsN properties from getprop's output, each once, in order.
   */
  public List<String> readDnsServers( final LineNumberReader reader ) throws IOException
  {
    final List<String> servers = new ArrayList<>( );

    for( String line; ( line = reader.readLine( ) ) != null; )
    {
      // Lines are trimmed first because the pattern is anchored at both ends.
      final Matcher matcher = DNS_PROPERTY.matcher( line.trim( ) );

      // Lines that don't match are skipped. An address named by several properties is kept once,
      // at its first position.
      if( matcher.matches( ) && !servers.contains( matcher.group( 1 ) ) )
      {
        servers.add( matcher.group( 1 ) );
      }
    }

    // The list is empty when no line matches.
    return servers;
  }
}

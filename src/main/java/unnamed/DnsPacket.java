/*
 * Decodes a raw DNS message held in a byte array into its header fields and four sections, and
 * turns each record's data into text according to its type. The constructor reads the header, then
 * the questions, then the three record sections in wire order. It uses readName for names, which
 * follows compression pointers, and readData for record data. A message that is cut short raises
 * IllegalArgumentException instead of a buffer exception.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A parsed DNS message: its header, its questions and its answer, authority and additional
 * records.
 */
public final class DnsPacket
{
  /**
   * Names for rcodes 0 to 5, indexed by the code; getRcodeName falls back to RCODE plus the number
   * for higher codes.
   */
  public static final String[] RCODES = { "NOERROR", "FORMERR", "SERVFAIL", "NXDOMAIN", "NOTIMP", "REFUSED" };

  public final int id;
  public final int flags;
  public final int size;
  public final List<RecordEntry> questions = new ArrayList<>( );
  public final List<Record> answers = new ArrayList<>( );
  public final List<Record> authorities = new ArrayList<>( );
  public final List<Record> additionals = new ArrayList<>( );

  /** A resource record: its owner name, type, class, time to live and data as text. */
  public static final class Record extends RecordEntry
  {
    public final long ttl;
    public final String data;

    public Record( final DnsPacket owner, final String name, final short type, final short dnsClass, final long ttl, final String data )
    {
      super( owner, name, type, dnsClass );
      this.ttl = ttl;
      this.data = data;
    }

    @Override
    public String toString( )
    {
      return name + " " + ttl + " " + getClassName( ) + " " + getTypeName( ) + " " + data;
    }
  }

  /**
   * Parses a whole message; throws IllegalArgumentException when it is cut short.
   */
  public DnsPacket( final byte[] message )
  {
    final ByteBuffer buffer = ByteBuffer.wrap( message );
    size = message.length;

    try
    {
      // Masking with 0xffff reads each 16-bit field as unsigned: a raw id of (short) -1 becomes
      // 65535.
      id = buffer.getShort( ) & 0xffff;
      flags = buffer.getShort( ) & 0xffff;
      final int questionCount = buffer.getShort( ) & 0xffff;
      // The answer, authority and additional counts, in header order, which matches the order of
      // the sections list below.
      final int[] counts = { buffer.getShort( ) & 0xffff, buffer.getShort( ) & 0xffff, buffer.getShort( ) & 0xffff };

      for( int i = 0; i < questionCount; i++ )
      {
        questions.add( new RecordEntry( this, readName( buffer ), buffer.getShort( ), buffer.getShort( ) ) );
      }

      final List<List<Record>> sections = Arrays.asList( answers, authorities, additionals );

      for( int s = 0; s < 3; s++ )
      {
        for( int i = 0; i < counts[s]; i++ )
        {
          final String name = readName( buffer );
          final short type = buffer.getShort( );
          final short dnsClass = buffer.getShort( );
          // The TTL is read unsigned into a long, so values above 2^31 - 1 stay positive.
          final long ttl = buffer.getInt( ) & 0xffffffffL;
          final int length = buffer.getShort( ) & 0xffff;
          final int end = buffer.position( ) + length;
          final String data = readData( buffer, type & 0xffff, length );
          // Jumping to end keeps parsing aligned even when readData reads more or fewer bytes than
          // the stated data length.
          buffer.position( end );
          sections.get( s ).add( new Record( this, name, type, dnsClass, ttl, data ) );
        }
      }
    }
    catch( BufferUnderflowException | IndexOutOfBoundsException e )
    {
      throw new IllegalArgumentException( "Truncated DNS message", e );
    }
  }

  public int getRcode( )
  {
    return flags & 0xf;
  }

  public String getRcodeName( )
  {
    // For flags 0x8183 the rcode is 3, giving NXDOMAIN; an rcode of 9 gives RCODE9.
    return getRcode( ) < RCODES.length ? RCODES[getRcode( )] : "RCODE" + getRcode( );
  }

  /**
   * Reads a name at the buffer's position, following compression pointers.
   */
  static String readName( final ByteBuffer buffer )
  {
    final StringBuilder name = new StringBuilder( );
    // Labels are read with absolute gets from a local position, so following pointers never moves
    // the buffer; the buffer position is set once, at the end.
    int position = buffer.position( );
    // The offset just past the first pointer met, where the caller resumes reading; -1 means no
    // pointer was met.
    int after = -1;

    for( int jumps = 0; ; )
    {
      final int length = buffer.get( position ) & 0xff;

      if( length == 0 )
      {
        position++;
        break;
      }

      // When the top two bits are set, this is a compression pointer. Its other 14 bits are an
      // offset from the start of the message.
      if( ( length & 0xc0 ) == 0xc0 )
      {
        if( after < 0 )
        {
          after = position + 2;
        }

        // More than 64 hops is treated as a loop, so a chain of pointers that cycles cannot hang
        // the parser.
        if( ++jumps > 64 )
        {
          throw new IllegalArgumentException( "DNS name pointer loop" );
        }

        // For the bytes 0xc0 0x0c, the offset is (0 << 8) | 0x0c = 12, just past the header.
        position = ( ( length & 0x3f ) << 8 ) | ( buffer.get( position + 1 ) & 0xff );
        continue;
      }

      for( int i = 1; i <= length; i++ )
      {
        name.append( (char) ( buffer.get( position + i ) & 0xff ) );
      }

      name.append( '.' );
      position += length + 1;
    }

    buffer.position( after >= 0 ? after : position );
    return name.length( ) == 0 ? "." : name.toString( );
  }

  private static String readData( final ByteBuffer buffer, final int type, final int length )
  {
    final int start = buffer.position( );

    switch( type )
    {
      // A and AAAA data print as addresses. getByAddress accepts only 4 or 16 bytes, so any other
      // length falls back to hex.
      case 1:
      case 28:
        final byte[] address = new byte[length];
        buffer.get( address );

        try
        {
          return InetAddress.getByAddress( address ).getHostAddress( );
        }
        catch( UnknownHostException e )
        {
          return hex( address );
        }
      case 2:
      case 5:
      case 12:
      case 39:
        return readName( buffer );
      case 15:
        return ( buffer.getShort( ) & 0xffff ) + " " + readName( buffer );
      case 16:
        final StringBuilder text = new StringBuilder( );

        // TXT data: each length-prefixed string is quoted and joined to the others with spaces,
        // until the stated data length is used up.
        while( buffer.position( ) < start + length )
        {
          final byte[] string = new byte[buffer.get( ) & 0xff];
          buffer.get( string );
          text.append( text.length( ) == 0 ? "\"" : " \"" ).append( new String( string ) ).append( '"' );
        }

        return text.toString( );
      case 6:
        final String soa = readName( buffer ) + " " + readName( buffer );
        return soa + " " + ( buffer.getInt( ) & 0xffffffffL ) + " " + buffer.getInt( ) + " " + buffer.getInt( ) + " "
            + buffer.getInt( ) + " " + buffer.getInt( );
      case 33:
        // SRV data: priority, weight and port as unsigned 16-bit numbers, then the target name.
        return ( buffer.getShort( ) & 0xffff ) + " " + ( buffer.getShort( ) & 0xffff ) + " " + ( buffer.getShort( ) & 0xffff )
            + " " + readName( buffer );
      default:
        final byte[] data = new byte[length];
        buffer.get( data );
        return hex( data );
    }
  }

  private static String hex( final byte[] data )
  {
    final StringBuilder text = new StringBuilder( );

    for( final byte b : data )
    {
      text.append( String.format( "%02x", b & 0xff ) );
    }

    return text.toString( );
  }
}

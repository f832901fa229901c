/*
 * Builds one DNS question and sends it to a single server, either as a length-prefixed message
 * over a TCP connection or as one UDP datagram, then wraps the raw reply bytes in a DnsPacket.
 * query picks a random 16-bit ID and has buildQuestion encode the header and name. TIMEOUT is used
 * both for connecting and for each blocking read. Neither path retries or falls back to the other
 * transport, so a timeout or I/O failure reaches the caller as an IOException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;

/**
 * Sends one DNS question to a server over UDP or TCP and parses the reply.
 */
public final class DnsQuery
{
  /** How long a query waits for its reply, in milliseconds. */
  public static final int TIMEOUT = 3000;

  public enum DnsTransport
  {
    UDP, TCP
  }

  /**
   * Throws SocketTimeoutException when no reply comes in time.
   */
  public static DnsPacket query( final InetSocketAddress server, final int classCode, final int typeCode, final String name,
                                 final DnsTransport transport ) throws IOException
  {
    // nextInt(0x10000) yields 0 to 65535, exactly the range of the 16-bit ID that writeShort
    // stores.
    final byte[] message = buildQuestion( new Random( ).nextInt( 0x10000 ), classCode, typeCode, name );

    if( transport == DnsTransport.TCP )
    {
      // try-with-resources closes the socket on the normal return and on every exception.
      try( Socket socket = new Socket( ) )
      {
        socket.connect( server, TIMEOUT );
        // With this set, each blocking read below fails with SocketTimeoutException after 3000 ms
        // instead of waiting forever.
        socket.setSoTimeout( TIMEOUT );
        final DataOutputStream out = new DataOutputStream( socket.getOutputStream( ) );
        // DNS over TCP puts the message length in two big-endian bytes before the message, so a
        // 29-byte question goes out as 0x00 0x1D followed by the 29 bytes.
        out.writeShort( message.length );
        out.write( message );
        out.flush( );
        final DataInputStream in = new DataInputStream( socket.getInputStream( ) );
        // The reply carries the same two-byte prefix; readUnsignedShort keeps lengths above 32767
        // positive, and readFully waits until that many bytes have arrived.
        final byte[] reply = new byte[in.readUnsignedShort( )];
        in.readFully( reply );
        return new DnsPacket( reply );
      }
    }

    try( DatagramSocket socket = new DatagramSocket( ) )
    {
      socket.setSoTimeout( TIMEOUT );
      socket.send( new DatagramPacket( message, message.length, server ) );
      // 65535 bytes is the largest UDP payload, so the buffer never cuts a reply short.
      final DatagramPacket reply = new DatagramPacket( new byte[65535], 65535 );
      socket.receive( reply );
      // Only the received bytes are copied, so DnsPacket never sees the unused tail of the buffer.
      final byte[] data = new byte[reply.getLength( )];
      System.arraycopy( reply.getData( ), 0, data, 0, data.length );
      return new DnsPacket( data );
    }
  }

  /**
   * One recursive question; the name "." or "" is the root.
   */
  static byte[] buildQuestion( final int id, final int classCode, final int typeCode, final String name ) throws IOException
  {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream( );
    final DataOutputStream out = new DataOutputStream( bytes );
    out.writeShort( id );
    // Flags 0x0100 set only the recursion-desired bit; the next four counts declare one question
    // and no answer, authority or additional records.
    out.writeShort( 0x0100 );
    out.writeShort( 1 );
    out.writeShort( 0 );
    out.writeShort( 0 );
    out.writeShort( 0 );

    // Empty labels from ".", "" or a trailing dot are skipped, so "example.com." encodes as 7
    // example 3 com 0 and the root as the single 0 byte.
    for( final String label : name.split( "\\." ) )
    {
      if( !label.isEmpty( ) )
      {
        out.writeByte( label.length( ) );
        out.writeBytes( label );
      }
    }

    // A zero-length label ends the name; QTYPE must come before QCLASS.
    out.writeByte( 0 );
    out.writeShort( typeCode );
    out.writeShort( classCode );
    return bytes.toByteArray( );
  }
}

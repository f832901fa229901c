package unnamed;

public class RecordEntry
{
  public final short type;
  public final short dnsClass;
  public final String name;
  public final DnsPacket owner;

  public RecordEntry( final DnsPacket owner, final String name, final short type, final short dnsClass )
  {
    this.owner = owner;
    this.name = name;
    this.dnsClass = dnsClass;
    this.type = type;
  }

  /**
   * Looks up dnsClass in the DNS class table. Unmatched values give "CLASS" plus the number, e.g. 300
   * gives "CLASS300".
   */
  public final String getClassName( )
  {
    for( final DnsConstants.DnsClass t : DnsConstants.DnsClass.values( ) )
    {
      if( t.value == dnsClass )
      {
        return t.name( );
      }
    }

    return new StringBuilder( "CLASS" ).append( dnsClass ).toString( );
  }

  public final String getTypeName( )
  {
    return DnsConstants.DnsType.NAMES.lookup( type );
  }

  @Override
  public String toString( )
  {
    // Prints the name, then the name of its class, then the name of its type.
    return name + " " + getClassName( ) + " " + getTypeName( );
  }
}

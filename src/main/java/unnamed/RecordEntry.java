package unnamed;

public class RecordEntry
{
  public final short type;
  public final short usage;
  public final String name;
  public final DnsPacket owner;

  public RecordEntry( final DnsPacket owner, final String name, final short type, final short usage )
  {
    this.owner = owner;
    this.name = name;
    this.usage = usage;
    this.type = type;
  }

  /**
   * Looks up usage in the DNS class table. Unmatched values give "CLASS" plus the number, e.g. 300
   * gives "CLASS300".
   */
  public final String getTypeName( )
  {
    for( final DnsConstants.DnsClass t : DnsConstants.DnsClass.values( ) )
    {
      if( t.value == usage )
      {
        return t.name( );
      }
    }

    return StringBuilderUtils.newStringBuilder( "CLASS" ).append( usage ).toString( );
  }

  public final String getUsageName( )
  {
    return DnsConstants.DnsType.NAMES.lookup( type );
  }

  @Override
  public String toString( )
  {
    // Prints the name, then the name for usage, then the name for type.
    return name + " " + getTypeName( ) + " " + getUsageName( );
  }
}

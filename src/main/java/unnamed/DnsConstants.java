package unnamed;

/**
 * The DNS class and record type codes with their names.
 */
public final class DnsConstants
{
  public enum DnsClass
  {
    /**
     * Values are DNS class codes, not ordinals; NONE is 254 and ANY is 255.
     */
    RESERVED( 0 ), IN( 1 ), CS( 2 ), CH( 3 ), HS( 4 ), NONE( 254 ), ANY( 255 );

    public final int value;

    DnsClass( final int value )
    {
      this.value = value;
    }
  }

  /**
   * ANY first, then the types by name.
   */
  public enum DnsType
  {
    /**
     * ANY is declared first, so lookup meets it first. Each code is unique, so order never changes
     * a result.
     */
    ANY( 255 ), A( 1 ), AAAA( 28 ), AFSDB( 18 ), CAA( 257 ), CDNSKEY( 60 ), CDS( 59 ), CERT( 37 ),
    CNAME( 5 ), DHCID( 49 ), DNAME( 39 ), DNSKEY( 48 ), DS( 43 ), HINFO( 13 ), LOC( 29 ), MX( 15 ),
    NAPTR( 35 ), NS( 2 ), NSEC( 47 ), NSEC3( 50 ), PTR( 12 ), RRSIG( 46 ), SOA( 6 ), SRV( 33 ),
    SSHFP( 44 ), TLSA( 52 ), TXT( 16 );

    /**
     * One shared instance; Names holds no state.
     */
    public static final Names NAMES = new Names( );

    public final int value;

    DnsType( final int value )
    {
      this.value = value;
    }
  }

  public static final class Names
  {
    /**
     * Gives the type's name, or "TYPE" plus the number for a code with no name.
     */
    public String lookup( final int value )
    {
      // Example: lookup(28) gives "AAAA" and lookup(99) gives "TYPE99".
      for( final DnsType t : DnsType.values( ) )
      {
        if( t.value == value )
        {
          return t.name( );
        }
      }

      return "TYPE" + value;
    }
  }
}

/*
 * Connects the dns_diag views to a DnsDiagViewModel. The base class receives the shared table,
 * title, value and footer views. setViewModel then observes each LiveData through the lifecycle
 * owner and writes user edits back. Both directions check for equality, so an update does not
 * bounce between view and model. The result observer fills the header fields, the summary texts
 * and one table row per record. The job observer disables the button while a lookup runs.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The binding of the dns_diag layout, as the data-binding compiler would have generated it: finds
 * the views and binds the view model's inputs both ways and its result one way.
 */
public final class DnsDiagBinding extends TableBindingBase
{
  /**
   * The lifecycle owner for every observer registered here, so the observers stop when the
   * activity is destroyed.
   */
  private final LifecycleOwner owner;
  public final AutoCompleteTextView nameInput;
  public final AutoCompleteTextView serverInput;
  public final EditText portInput;
  public final Spinner classSpinner;
  public final Spinner typeSpinner;
  public final CheckBox reverseCheck;
  public final Spinner protocolSpinner;
  public final Button lookupButton;

  /**
   * Hands the shared views to the base class, which showResult then uses as inherited fields. The
   * controls specific to this screen are looked up here.
   */
  public DnsDiagBinding( final LifecycleOwner owner, final View root )
  {
    super( null, root, 0, root.findViewById( R.id.tableLeft ), root.findViewById( R.id.tableMiddle ),
        root.findViewById( R.id.tableRight ), root.findViewById( R.id.scrollView ), root.findViewById( R.id.titleText ),
        root.findViewById( R.id.subtitleText ), root.findViewById( R.id.valueText ), root.findViewById( R.id.firstValueText ),
        root.findViewById( R.id.secondValueText ), root.findViewById( R.id.thirdValueText ),
        root.findViewById( R.id.fourthValueText ), root.findViewById( R.id.fifthValueText ),
        root.findViewById( R.id.sixthValueText ), root.findViewById( R.id.seventhValueText ),
        root.findViewById( R.id.eighthValueText ), root.findViewById( R.id.detailTable ), root.findViewById( R.id.footerText ),
        root.findViewById( R.id.footerNoteText ) );
    this.owner = owner;
    nameInput = root.findViewById( R.id.nameInput );
    serverInput = root.findViewById( R.id.serverInput );
    portInput = root.findViewById( R.id.portInput );
    classSpinner = root.findViewById( R.id.classSpinner );
    typeSpinner = root.findViewById( R.id.typeSpinner );
    reverseCheck = root.findViewById( R.id.reverseCheck );
    protocolSpinner = root.findViewById( R.id.protocolSpinner );
    lookupButton = root.findViewById( R.id.lookupButton );
  }

  /**
   * Call this once after construction: each call adds another set of observers and text watchers
   * instead of replacing the old ones.
   */
  @Override
  public void setViewModel( final DnsDiagViewModel model )
  {
    viewModel = model;
    bindText( nameInput, model.getDomainName( ) );
    bindText( serverInput, model.getServerName( ) );
    bindText( portInput, model.getPortText( ) );
    // Each new history list replaces the drop-down adapter, so the suggestions follow the model's
    // history.
    model.getNameHistory( ).observe( owner, names -> nameInput.setAdapter( dropDown( names ) ) );
    model.getServerHistory( ).observe( owner, servers -> serverInput.setAdapter( dropDown( servers ) ) );
    // The class and type option lists are read once, here. After this, only the selected index is
    // kept in sync, not the lists themselves.
    bindSpinner( classSpinner, model.getClassOptions( ).getValue( ), model.getClassIndex( ), true );
    bindSpinner( typeSpinner, model.getTypeOptions( ).getValue( ), model.getTypeIndex( ), true );
    // The protocol spinner lists every DnsTransport constant, and its LiveData holds the chosen
    // constant itself rather than its position.
    bindSpinner( protocolSpinner, Arrays.asList( DnsQuery.DnsTransport.values( ) ), model.getProtocolOptions( ), false );
    model.getPtrEnabled( ).observe( owner, typeSpinner::setEnabled );
    // A null reverse flag shows as unchecked.
    model.getReverseLookup( ).observe( owner, reverse -> reverseCheck.setChecked( Boolean.TRUE.equals( reverse ) ) );
    reverseCheck.setOnCheckedChangeListener( ( view, checked ) -> {
      // Only a changed value is written, so the observer above does not echo the check back as a
      // second update.
      if( !Boolean.valueOf( checked ).equals( model.getReverseLookup( ).getValue( ) ) )
      {
        model.getReverseLookup( ).setValue( checked );
      }
    } );
    // A null result clears the result views.
    model.getResult( ).observe( owner, this::showResult );
    model.getErrorMessage( ).observe( owner, footerText::setText );
    model.getJob( ).observe( owner, job -> {
      lookupButton.setEnabled( job == null );
      // A non-null job means a lookup is running. The button stays disabled and the note shows
      // progress until the model clears the job.
      footerNoteText.setText( job == null ? "" : "Looking up…" );
    } );
  }

  private ArrayAdapter<String> dropDown( final List<String> items )
  {
    return new ArrayAdapter<>( getRoot( ).getContext( ), android.R.layout.simple_dropdown_item_1line, items );
  }

  private void bindText( final EditText view, final MutableLiveData<String> data )
  {
    // Model to view: setText is skipped when the text already matches. Otherwise afterTextChanged
    // would fire again and the cursor would jump.
    data.observe( owner, value -> {
      if( !view.getText( ).toString( ).equals( value ) )
      {
        view.setText( value );
      }
    } );
    view.addTextChangedListener( new TextWatcher( )
    {
      @Override
      public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after )
      {
      }

      @Override
      public void onTextChanged( final CharSequence s, final int start, final int before, final int count )
      {
      }

      @Override
      public void afterTextChanged( final Editable s )
      {
        // View to model: only a real change is written, so the observer above is not triggered
        // into a redundant setText.
        if( !s.toString( ).equals( data.getValue( ) ) )
        {
          data.setValue( s.toString( ) );
        }
      }
    } );
  }

  /**
   * Shows the options; the data holds the selected position when byIndex is set, else the option.
   */
  @SuppressWarnings( { "unchecked", "rawtypes" } )
  private void bindSpinner( final Spinner spinner, final List<?> options, final MutableLiveData data, final boolean byIndex )
  {
    spinner.setAdapter( new ArrayAdapter<>( spinner.getContext( ), android.R.layout.simple_spinner_item, options ) );
    final Observer<Object> show = value -> {
      // With byIndex the value is used as the position. Otherwise the option is looked up in the
      // list, and an unknown option gives -1, which leaves the selection as it is.
      final int position = byIndex ? (Integer) value : options.indexOf( value );

      if( position >= 0 && position != spinner.getSelectedItemPosition( ) )
      {
        spinner.setSelection( position );
      }
    };
    // The current value is applied straight away, without waiting for the owner to start and
    // LiveData to deliver it.
    show.onChanged( data.getValue( ) );
    data.observe( owner, show );
    spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener( )
    {
      @Override
      public void onItemSelected( final AdapterView<?> parent, final View view, final int position, final long id )
      {
        // Setting the selection from code also calls onItemSelected; the equality check below
        // keeps that call from writing the same value back.
        final Object value = byIndex ? position : options.get( position );

        if( !value.equals( data.getValue( ) ) )
        {
          data.setValue( value );
        }
      }

      @Override
      public void onNothingSelected( final AdapterView<?> parent )
      {
      }
    } );
  }

  /**
   * Header values in the eight value views, the first answer in valueText, every record in the
   * detail table.
   */
  private void showResult( final DnsPacket packet )
  {
    // The eight views are filled by index from texts below, so the two arrays must keep the same
    // length and order.
    final TextView[] values = { firstValueText, secondValueText, thirdValueText, fourthValueText, fifthValueText,
        sixthValueText, seventhValueText, eighthValueText };
    // Old record rows are removed first, whether the new packet is a packet or null.
    detailTable.removeAllViews( );

    if( packet == null )
    {
      for( final TextView view : values )
      {
        view.setText( "" );
      }

      titleText.setText( "" );
      subtitleText.setText( "" );
      valueText.setText( "" );
      return;
    }

    // The order is: id, opcode (bits 11 to 14), rcode name, set flags, then the question, answer,
    // authority and additional counts. For flags 0x8180 this gives opcode 0, NOERROR and "qr rd
    // ra".
    final String[] texts = { String.valueOf( packet.id ), String.valueOf( ( packet.flags >> 11 ) & 0xf ), packet.getRcodeName( ),
        flagNames( packet.flags ), String.valueOf( packet.questions.size( ) ), String.valueOf( packet.answers.size( ) ),
        String.valueOf( packet.authorities.size( ) ), String.valueOf( packet.additionals.size( ) ) };

    for( int i = 0; i < values.length; i++ )
    {
      values[i].setText( texts[i] );
    }

    titleText.setText( packet.questions.isEmpty( ) ? "" : packet.questions.get( 0 ).toString( ) );
    subtitleText.setText( packet.size + " bytes" );
    // With no answers, the main value shows the rcode name instead, for example NXDOMAIN.
    valueText.setText( packet.answers.isEmpty( ) ? packet.getRcodeName( ) : packet.answers.get( 0 ).data );
    // Answer, then authority, then additional records each get one text row.
    final List<DnsPacket.Record> records = new ArrayList<>( packet.answers );
    records.addAll( packet.authorities );
    records.addAll( packet.additionals );

    for( final DnsPacket.Record record : records )
    {
      final TableRow row = new TableRow( detailTable.getContext( ) );
      final TextView text = new TextView( detailTable.getContext( ) );
      text.setText( record.toString( ) );
      row.addView( text );
      detailTable.addView( row );
    }
  }

  /**
   * Returns the names of the set QR, AA, TC, RD and RA bits in that fixed order, separated by
   * spaces. If none are set, the result is an empty string.
   */
  private static String flagNames( final int flags )
  {
    final String[] names = { "qr", "aa", "tc", "rd", "ra" };
    final int[] bits = { 0x8000, 0x0400, 0x0200, 0x0100, 0x0080 };
    final StringBuilder text = new StringBuilder( );

    for( int i = 0; i < names.length; i++ )
    {
      if( ( flags & bits[i] ) != 0 )
      {
        text.append( text.length( ) == 0 ? "" : " " ).append( names[i] );
      }
    }

    return text.toString( );
  }
}

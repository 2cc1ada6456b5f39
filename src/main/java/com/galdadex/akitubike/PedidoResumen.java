/*
 * Shows a summary of the pending order before it is sent: the temporary order lines from the local
 * database, the total with any delivery charge, the store or delivery address and the service
 * time. Each onResume reloads the lines cursor, rebuilds the list adapter and refills the fields
 * from the shared InfoApp.pedido. The send menu item opens a confirmation dialog, and its positive
 * button starts a background task that sends the order. A successful reply records the server id,
 * empties the temporary tables and resets the InfoApp flags before returning to Pedidos. Home and
 * Back return to the screen chosen by InfoApp.envioDomicilio.
 */
package com.galdadex.akitubike;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.app.ProgressDialog;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.RespuestaWS;

import org.json.JSONException;

/**
 * Implements the dialog click listener so the confirmation alert opened from the send menu item
 * calls back into onClick.
 */
public class PedidoResumen extends SherlockActivity implements DialogInterface.OnClickListener
{
	private ActionBar ab;
	private MenuInflater menuInflater;

	private ListView lvResumen;
	
	/**
	 * Replaced on every onResume; getView reads the activity's cursorLineasPedido directly rather
	 * than the adapter's own cursor.
	 */
	private ProductsAdapter adaptador;
	
	private TextView tvPrecio;
	private TextView tvDirTienda;
	private TextView tvHora;
	private TextView tvRecogida;
	private TextView tvMoneda;
	private TextView tvPrecioG;
	private TextView tvGastos;
	private TextView tvMonedaG;
    
	private boolean pincharMenu = false;
	
	/**
	 * Reloaded in onResume before creaAdaptador, because the adapter is built over this cursor and
	 * getView positions it row by row.
	 */
	private Cursor cursorLineasPedido;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedido_resumen);
        setupUI();
    }
    
    @Override
    protected void onResume()
    {    	
    	
    	// The order matters: the environment is set up and this activity registered as
    	// InfoApp.actividadMenu before the data is loaded and the views are filled.
    	Utilidades.inicializaEntorno(this);
    	
    	InfoApp.actividadMenu = this;
    	
    	if (cursorLineasPedido != null)
    		cursorLineasPedido.close();
    	cursorLineasPedido = InfoApp.miBDA.getLineasTempPedido();
    	
    	creaAdaptador();
    	
    	rellenarDatos();
    	
    	super.onResume();
    	
    }

    private void rellenarDatos()
    {
    	// RELLENO LOS DATOS DE LA TIENDA Y LOS TOTALES
    	
    	double totalPedido = 0;
    	
    	if(InfoApp.pedido != null)
    	{
    		// Store row for the order, read here for the name and by calcularTotal for
    		// limiteGastos and gastosEnvio.
    		Cursor c = InfoApp.miBDA.getEstablecimiento(InfoApp.pedido.getEstablecimiento());
    				
    		// calcularTotal also writes the total and the charge back into InfoApp.pedido, so
    		// getGastosEnvio below sees the charge just computed.
    		totalPedido = calcularTotal(InfoApp.miBDA.getTotalPedido(InfoApp.pedido.getIdPedido()),c);
    		
	    	if(c != null)
	    	{
	    		// 1 is pickup; calcularTotal adds a charge only for 0, while this else branch
	    		// covers every value other than 1.
	    		if(InfoApp.pedido.getEntregarRecoger() == 1)
				{
					//recogida en tienda
					tvDirTienda.setText(c.getString(c.getColumnIndex("nombre")));
					tvRecogida.setText(R.string.recogida);
				}
	    		else
				{
	    			//entregar AQUI
	    			if(InfoApp.pedido.getGastosEnvio() != 0) //Es 0 cuando es mayor el pedido que el limite
	    			{
	    				tvMonedaG.setVisibility(View.VISIBLE);
	    				tvPrecioG.setVisibility(View.VISIBLE);
	    				tvGastos.setVisibility(View.VISIBLE);
	    				tvPrecioG.setText(String.valueOf(InfoApp.pedido.getGastosEnvio()));
	    			}
					// The order's own address takes priority, and the profile address is used when
					// none is set.
					if(InfoApp.pedido.getDireccion() != null)
					{
						tvDirTienda.setText(InfoApp.pedido.getDireccion());						
					}
					else
					{
						tvDirTienda.setText(InfoApp.myProfile.getDireccion());
					}
					tvRecogida.setText(R.string.entrega);
				}
	    	}
	    	
	    	// Printed as a plain double, so a total of 12.5 shows as "12.5", not "12.50".
	    	tvPrecio.setText(String.valueOf(totalPedido));
	    	tvHora.setText(InfoApp.pedido.getFechaServicio());
	    	if(c != null)
	    		c.close();
    	}
    }
    
    /**
     * Adds the store's delivery charge when delivering and the total is under limiteGastos, or the
     * limit is 0. With total 18.0, limit 20 and charge 2.5, the result is 20.5. A total of 25 with
     * the same limit gets no charge, and a limit of 0 always charges.
     */
    private double calcularTotal(double totalPedido, Cursor c)
    {

    	double gastosEnvio = 0;
    	
    	//compruebo a recoger o entregar
		if(InfoApp.pedido.getEntregarRecoger() == 0 && c != null)
		{
			//ENTREGAR AQUI
			
			//si el precio es inferior al limite o el limite es 0
			if( totalPedido < c.getDouble(c.getColumnIndex("limiteGastos"))
			|| c.getDouble(c.getColumnIndex("limiteGastos")) == 0 )
			{
				gastosEnvio = c.getDouble(c.getColumnIndex("gastosEnvio"));
			}
		}
		
		totalPedido += gastosEnvio;
		
		// Rounds to two decimals, e.g. 20.499 gives round(2049.9) = 2050, then 20.5.
		totalPedido = Math.round(totalPedido * 100) / 100.0;
		
		InfoApp.pedido.setTotalPedido(totalPedido);
		
		InfoApp.pedido.setGastosEnvio(gastosEnvio);
		
		return totalPedido;
	}

	/**
	 * getView is overridden without calling super, so SimpleCursorAdapter's from/to binding is not
	 * applied. Each row shows only the name and quantity that getView sets.
	 */
	private void creaAdaptador()
    {
   	//Defino el Adaptador para cursor
		
		adaptador = new ProductsAdapter(this,R.layout.pedido_resumen_linea,
            				  cursorLineasPedido,
            				  new String[]{"idPedido","idServicio","cantidad", "totalLinea"},
            				  new int[]{R.id.tvIdPedido,R.id.tvIdServicio,R.id.tvCantidad, R.id.tvTotalLinea});
       	
       	//asignamos al ListView su Adaptador
		
       	lvResumen.setAdapter(adaptador);
    }
	
    /**
     * Called once from onCreate after setContentView, so every view field exists before onResume
     * fills them.
     */
    private void setupUI()
    {
    	lvResumen = (ListView) findViewById(R.id.listaResumen);
    	
    	tvPrecio = (TextView)findViewById(R.id.tvPrecio);
    	tvDirTienda= (TextView)findViewById(R.id.tvDirTienda);
    	tvHora = (TextView)findViewById(R.id.tvHora);
    	tvRecogida = (TextView)findViewById(R.id.tvRecogida);
    	tvMonedaG = (TextView)findViewById(R.id.tvMonedaG);
    	// The currency labels are set once here and are not changed in onResume.
    	tvMonedaG.setText(InfoCliente.moneda);
    	tvMoneda = (TextView)findViewById(R.id.tvMoneda);
    	tvMoneda.setText(InfoCliente.moneda);
    	tvPrecioG = (TextView)findViewById(R.id.tvPrecioG);
    	tvGastos = (TextView)findViewById(R.id.tvGastos);

    	
    	 /* ****************************************************
         * Versión para actionbar
         * ************************************************** */
        //Titulo
        ab = getSupportActionBar();
        // Home-as-up makes the icon deliver android.R.id.home, which onOptionsItemSelected handles
        // like Back.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        ab.setTitle(getString(R.string.resumenPedido));
        ab.setIcon(R.drawable.ic_action_demogeo);
        ab.setHomeButtonEnabled(true);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Paired with trackStart in onStart, following the visible lifecycle.
        InfoApp.andMediaTracker.trackStop(this);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        InfoApp.andMediaTracker.trackStart(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.menupedidos, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Home starts Pedidos for envioDomicilio 0, PedidoDomicilio for 1 and PedidoTienda for 2.
    	// Any other value starts nothing, but the activity still finishes.
    	switch(item.getItemId())
        {
        
        case android.R.id.home:
        	
        	pincharMenu = true;
        	
        	//Ahora compruebo el panel desde el que se ha llegado
        	
        	switch(InfoApp.envioDomicilio)
        	{
				case 0:
				{
					Intent i = new Intent(this, Pedidos.class);
					startActivity(i);
				}
					break;
				case 1:
				{
					Intent i = new Intent(this, PedidoDomicilio.class);
					startActivity(i);
				}
					break;
				case 2:
				{
					Intent i = new Intent(this, PedidoTienda.class);
					startActivity(i);
				}
					break;
			}
        	
        	finish();
        	
        	break;

            
            case R.id.menuEnviarPedido:
                //Enviar pedido
                
                setSupportProgressBarIndeterminateVisibility(true);
                // Only shows the confirmation; the order is sent in onClick when the positive
                // button is pressed.
                Utilidades.mostrarAlert(this,this, R.string.enviarPedido, R.string.enviarPedidoConfirmacion, R.string.acceptButton, R.string.negativeButton, true);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
    	
    	return true;
    }
    
    /**
     * Back uses the same envioDomicilio mapping as the home button, finishes, and still passes the
     * event on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Handle the Back button on the keypad
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	//Ahora compruebo el panel desde el que se ha llegado
        	
        	switch(InfoApp.envioDomicilio)
        	{
				case 0:
				{
					Intent i = new Intent(this, Pedidos.class);
					startActivity(i);
				}
					break;
				case 1:
				{
					Intent i = new Intent(this, PedidoDomicilio.class);
					startActivity(i);
				}
					break;
				case 2:
				{
					Intent i = new Intent(this, PedidoTienda.class);
					startActivity(i);
				}
					break;
			}
        	
        	finish();
        	
        	
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();        

    }
    
    @Override
	public void onClick(DialogInterface dialog, int which) 
	{
	    // Only the positive button acts; any other button just closes the dialog and stops the
	    // progress indicator.
	    switch (which)
	    {
	        case DialogInterface.BUTTON_POSITIVE:
	            //Enviar pedido
				new setPedido(this).execute(new String[0]);               
		    break;
	        default:
	        	setSupportProgressBarIndeterminateVisibility(false);
	    }
	}

    /**
     * Reports the result using InfoApp.pedidoRealizado as left by the send task, then always
     * returns to Pedidos and finishes.
     */
    public void pedidoEnviado()
    {
		    Intent i = new Intent(this, Pedidos.class);
	    	
		    setSupportProgressBarIndeterminateVisibility(false);
		    if(InfoApp.pedidoRealizado)
		    {
		    	Utilidades.mensajeToast(InfoApp.miContexto, getResources().getString(R.string.pedidoEnviado), true);
		    }
		    else
		    {
		    	Utilidades.mensajeToast(InfoApp.miContexto, getResources().getString(R.string.errorEnEnvioPedido), true);
		    }
		    startActivity(i);
		    
		    finish();
    }
	
	/**
	 * An inner class, so getView can read the outer activity's cursorLineasPedido and
	 * InfoApp.miBDA.
	 */
	class ProductsAdapter extends SimpleCursorAdapter 
    {
    	
    	private LayoutInflater inflater=null;
    	
    	ArrayAdapter<CharSequence> adapter;
    	private Context context;
    	
    	public ProductsAdapter(Context context,
    						   int layout,
				               Cursor c,
                               String[] from,
                               int[] to)
        {
    		super(context, layout, c, from, to);
        
            inflater = (LayoutInflater)context. getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            this.context = context;

        }
    	    	
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent)
    	{
    		
    			View vi=convertView;
    		    ViewHolder holder;
    		    // Inflates a row only when none is recycled and caches its TextViews in the view's
    		    // tag, avoiding repeated findViewById calls.
    		    if(convertView==null)
    		    {
    		        vi = inflater.inflate(R.layout.pedido_resumen_linea, parent, false);
    		        holder=new ViewHolder();       		      
    		      
    		        holder.tvPedido=(TextView)vi.findViewById(R.id.tvIdPedido);
    		        holder.tvIdServicio=(TextView)vi.findViewById(R.id.tvIdServicio);
    		        holder.tvServicio=(TextView)vi.findViewById(R.id.tvServicio);
    		        holder.tvCantidad = (TextView)vi.findViewById(R.id.tvCantidad);
    		        
    		        vi.setTag(holder);
    		    }
    		    else
    		    {
    		        holder=(ViewHolder)vi.getTag();
    		    }
    		    
    		    //relleno con valores de la base de datos
    		    
    		    if(cursorLineasPedido.moveToPosition(position))
    		    {		    				
    				// Runs only when moveToPosition succeeds; otherwise a recycled row keeps the
    				// values from its last position.
    				int idServicio = cursorLineasPedido.getInt(cursorLineasPedido.getColumnIndex("idServicio"));
    				int idPedido = cursorLineasPedido.getInt(cursorLineasPedido.getColumnIndex("idPedido"));
    				int cantidad = cursorLineasPedido.getInt(cursorLineasPedido.getColumnIndex("cantidad"));
    				
    				// The service name is looked up in the local database once per displayed row.
    				String nombreServicio = InfoApp.miBDA.getNombreServicio(idServicio);
    				
    				
    				//          P R O D U C T O  
        			//-------------------------------------------------------------------------
    				holder.tvServicio.setText(nombreServicio);    				
    				holder.tvCantidad.setText(Integer.toString(cantidad));
    				
    				
    		  	}

    	        return vi;
    		}
    	}
    
	/**
	 * Holds a row's views, stored as the row view's tag.
	 */
	static class ViewHolder
	{
	    private TextView tvPedido;
	    private TextView tvIdServicio;
	    private TextView tvServicio;
	    private TextView tvCantidad;


	}
	
	/**
	 * Takes no inputs: onClick executes it with an empty array, and the order data is read by
	 * GestionWS.setPedido().
	 */
	private class setPedido extends AsyncTask<String, Void, RespuestaWS>
	{
		private Context contexto;

		public setPedido(Context contexto)
		{
		    this.contexto = contexto;

		}

		ProgressDialog mProgressDialog;

		@Override
		protected RespuestaWS doInBackground(String... param)
		{

			// Runs off the UI thread; onPostExecute handles a null result separately.
			return GestionWS.setPedido();

		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			
		}

		/**
		 * Runs on the UI thread. The local database is updated only after a successful reply whose
		 * data contains "id".
		 */
		protected void onPostExecute(final RespuestaWS respuesta) 
		{
			//Compruebo el resultado

		    //---------------------------------------------------------------------------------------------------------------
		    //Pedido enviado
		    //---------------------------------------------------------------------------------------------------------------


			if (respuesta != null)
			{
				
				if(respuesta.getExito())
				{
					if(respuesta.getdatosRespuesta() != null)
					{
						
						try 
						{
							//seguimos
							if (respuesta.getdatosRespuesta().has("id"))
							{
								// The server's id for the order, passed to setPedidoEnviar to mark
								// the local order as sent.
								int idPedidoServidor = respuesta.getdatosRespuesta().getInt("id");
																		
								//actualizo en bd de cliente si el envio ha tenido exito
								
								boolean resp = InfoApp.miBDA.setPedidoEnviar(idPedidoServidor);
								
																
								//si todo ha ido bien, borro las lineas del pedido en cuestion
								if(resp)
								{
									
									// Each step runs only if the previous one returned true, so an
									// earlier failure leaves the later tables untouched.
									resp = InfoApp.miBDA.vaciarLineasPedido();
									
									if(resp)
									{
										resp = InfoApp.miBDA.vaciarPedidosTemp();
									}
									
									//--------------- INICIALIZO
									
									if(resp)
									{
										// Clears the shared navigation and filter state so the
										// next order starts fresh; pedidoRealizado tells
										// pedidoEnviado to report success.
										InfoApp.filtroProductos = null;
										InfoApp.envioDomicilio = 0;
										
										InfoApp.pedidoRealizado = true;
										
										InfoApp.dePedidoADatos = false;
										InfoApp.dePedidoAMapa = false;
										InfoApp.cambioDeDireccion = false;
										
									}
									
								}
								
								// Any failed database step ends here with the insertion error
								// toast.
								if(!resp)
								{
									Utilidades.mensajeToast(InfoApp.miContexto, getResources().getString(R.string.errorInsercionDatos), true);
								}
								
							
							}
						}
						catch(JSONException e)
						{
							// A malformed "id" shows the JSON message and leaves pedidoRealizado
							// unchanged.
							Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
							e.printStackTrace();
						}

					}
					else
					{
						// A success without data only shows the server message and does not change
						// pedidoRealizado.
						Utilidades.mensajeToast(InfoApp.miContexto, respuesta.getSms(), true);
					}

				}
				else
				{
					//msg error
					
					Utilidades.mensajeToast(InfoApp.miContexto, respuesta.getSms(), true);

					// Marks the attempt as failed so pedidoEnviado shows the send error.
					InfoApp.pedidoRealizado = false;
					
				}
				
				// Called for every non-null reply, so the user always leaves this screen. A null
				// reply only shows a toast and stays here.
				pedidoEnviado();	
				
			}
			else
			{
				
				//msg error
				Utilidades.mensajeToast(InfoApp.miContexto, getString(R.string.errorRespuestaWS) + " " + "setPedido", true);

			}

		}
		
	}
	
    
}

/*
 * Lets the user review the order being built: its lines from the temporary order tables, each with
 * a spinner to change the quantity, and a footer with the running total, a delivery-or-pickup
 * choice and optional company text. Quantity changes are written straight to the local database
 * and mirrored into the shared InfoApp.filtroProductos map, keyed by service id. After each change
 * the total is recomputed and stored in InfoApp.pedido. The cursor, adapter and footer views are
 * static so that the static refrescaListView and eliminarPedido can be called from elsewhere,
 * which means they always act on the views of the most recently set-up instance.
 */
package com.galdadex.akitubike;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.akitubike.db.DatosPedidoDB;
import com.galdadex.akitubike.db.DatosProductoDB;
import com.galdadex.akitubike.db.HilosWS;

public class PedidoNuevo extends SherlockListFragment {
    /**
     * Shared with the static refrescaListView; built once per fragment instance, on its first
     * resume.
     */
    private static ProductsAdapter adaptador;
	private static Cursor cursorLineasPedido = null;

	private ListView lvPedidos;
	/**
	 * Footer views are static so the static eliminarPedido can hide them; they point at the footer
	 * of the last instance that ran setupUI.
	 */
	private static TextView tvTotalPedido;		
	private static TextView tvPrecio;
	private static TextView tvMoneda;
	private static RadioGroup rgEnvio;
	private RadioButton rbEnvio;
	private RadioButton rbRecogida;
	private static TextView tvTextoenPedidos;
	
    /**
     * Inflated without a parent; it is attached to the list in creaAdaptador.
     */
    private View mFooterView; 
    /**
     * True until this instance's first onResume; it decides between building the adapter and only
     * refreshing it.
     */
    private Boolean primera=true;
    
    View v;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
			v = inflater.inflate(R.layout.pedido_lista, container, false);
			// The footer must exist before setupUI, which looks up most of its views inside it.
			mFooterView = inflater.inflate(R.layout.pedido_nuevo_footer, null);
			// Needed for onCreateOptionsMenu to be called, so the delete-order item appears.
			setHasOptionsMenu(true);
			setupUI(v); 
			
			//TRACKER
			InfoApp.andMediaTracker.trackView("/PedidoNuevo");
			
			return v;
	}
	
	@Override
	public void onResume() {  

      	super.onResume();
      	// Later resumes only reload the lines, because the footer may be added to the list just
      	// once.
      	if (!primera){
      		refrescaListView(InfoApp.miContexto);
      	}
      	else{
      		primera = false;
      		creaAdaptador();
      		//Descargar getEstablecimientoPostal, getEstablecimientoHorarios, getEstablecimientoFestivos
    		new HilosWS.getEstablecimientoPostal(getActivity()).execute();
    		new HilosWS.getEstablecimientoHorarios(getActivity()).execute();
    		new HilosWS.getEstablecimientoFestivos(getActivity()).execute();
      	}
      	// Runs on every resume, so visibility and the delivery choice follow the current cursor
      	// and InfoApp.envioDomicilio.
      	cargarDatos();
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menupedidos2, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuBorrarPedido:
				eliminarPedido();
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
    
    private void setupUI(View v){
		// android.R.id.list is the id ListFragment expects for its list view.
		lvPedidos = (ListView)v.findViewById(android.R.id.list);
		// Lets the spinners inside rows take focus and clicks instead of the row itself.
		lvPedidos.setItemsCanFocus(true);
		
		tvTotalPedido = (TextView)mFooterView.findViewById(R.id.tvTotalPedido);
		tvPrecio = (TextView)mFooterView.findViewById(R.id.tvPrecio);
		tvMoneda = (TextView)mFooterView.findViewById(R.id.tvMoneda);
		tvMoneda.setText(InfoCliente.moneda);
		
		rgEnvio = (RadioGroup) mFooterView.findViewById(R.id.rgEnvio);
		rbEnvio = (RadioButton) mFooterView.findViewById(R.id.rbDomicilio);
		rbRecogida = (RadioButton) mFooterView.findViewById(R.id.rbRecogida);
		
		tvTextoenPedidos = (TextView)mFooterView.findViewById(R.id.tvTextoenPedidos);
	}
	
	//---------------------------------------------------------------------
    //FUNCIONES AUXILIARES
    //---------------------------------------------------------------------
    private void cargarDatos(){
    	
    	// A null cursor means no temporary order lines were found, so the list and the whole
    	// footer are hidden.
    	if (cursorLineasPedido != null) {
    		
    		lvPedidos.setVisibility(View.VISIBLE);
    		tvTotalPedido.setVisibility(View.VISIBLE);
    		tvPrecio.setVisibility(View.VISIBLE);
    		tvMoneda.setVisibility(View.VISIBLE);
    		rgEnvio.setVisibility(View.VISIBLE);
    		
    		String textoPedidos = InfoApp.miBDA.getTextoenPedidosEmpresa();
    		// The company text is HTML, and LinkMovementMethod makes its links clickable; an empty
    		// string hides the view.
    		if (!textoPedidos.equals("")) {
    			tvTextoenPedidos.setVisibility(View.VISIBLE);
    			tvTextoenPedidos.setText(Html.fromHtml(textoPedidos));
    			tvTextoenPedidos.setMovementMethod(LinkMovementMethod.getInstance());
    		}
    		else tvTextoenPedidos.setVisibility(View.GONE);
    		
    		// envioDomicilio holds 0 for no choice, 1 for home delivery and 2 for pickup; the
    		// radio buttons are restored from it.
    		if (InfoApp.envioDomicilio != 0) {
    			if (InfoApp.envioDomicilio == 1)
    				rbEnvio.setChecked(true);
    			
    			if (InfoApp.envioDomicilio==2)
    				rbRecogida.setChecked(true);
    		}
    		else {
    			rbEnvio.setChecked(false);
    			rbRecogida.setChecked(false);
    		}
    		
    		// Attached after the restore above, so on first load the restore does not pass through
    		// it; any other checked id, including -1 when the group is cleared, resets the choice
    		// to 0.
    		rgEnvio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
    			@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
    				switch (checkedId) {
    					case R.id.rbDomicilio:
    						InfoApp.envioDomicilio = 1; //Entrega
    						break;
    					case R.id.rbRecogida:
    						InfoApp.envioDomicilio = 2;  //Recogida
    						break;
    					default:
    						InfoApp.envioDomicilio = 0;
    						break;
    				}
    				
    			}
    		});
    	}
    	else {
    		lvPedidos.setVisibility(View.GONE);
    		tvTotalPedido.setVisibility(View.GONE);
    		tvPrecio.setVisibility(View.GONE);
    		tvMoneda.setVisibility(View.GONE);
    		rgEnvio.setVisibility(View.GONE);
    		tvTextoenPedidos.setVisibility(View.GONE);
    	}
    		
    }
    
    
    //--------------------------------------------------------------
    //CREAR ADAPTADOR - cursor, adaptador y footer del ListView
    //--------------------------------------------------------------
    private void creaAdaptador(){
    	//creo el Adaptador para mostrar las lineas del pedido
    	if (cursorLineasPedido != null)
    		cursorLineasPedido.close();
    	cursorLineasPedido = InfoApp.miBDA.getLineasTempPedido();
    	// Loads the temporary order's lines; the quantity column maps to the spinner id, but
    	// getView fills the rows itself.
    	adaptador = new ProductsAdapter(getActivity(),
    			R.layout.pedido_linea,
    				cursorLineasPedido,
    				new String[] {"idPedido","idServicio","cantidad","totalLinea"},
    				new int[] {R.id.tvIdPedido,R.id.tvIdServicio, R.id.numbers_spinner, R.id.tvTotalLinea});
    		  		
    	// The footer is added before setAdapter, as older ListView versions require; creaAdaptador
    	// runs only on the first resume, so it is added once.
    	lvPedidos.addFooterView(mFooterView);
    	lvPedidos.setAdapter(adaptador);
    }

    
    //--------------------------------------------------------------
    //Rellena el ListView con el nuevo cursor de las lineas del pedido temporal
    //--------------------------------------------------------------
    public static Boolean refrescaListView(Context contexto){

       	//Si el cursor está vacio lo rellena si no lo requerie
        if (cursorLineasPedido!=null){
        	// An existing cursor is re-run in place; only when there is none is a new one queried,
        	// and that can still be null.
        	cursorLineasPedido.requery();
        }
        else {
        	cursorLineasPedido = InfoApp.miBDA.getLineasTempPedido();
        }
        
        //Cambia el cursor obetenido al mapear los ID de la tabla con los view del layout (array)
        if (cursorLineasPedido!= null && adaptador != null)  {
        	// Skipped when there is no cursor or no adapter yet; the method returns true in every
        	// case.
        	adaptador.changeCursor(cursorLineasPedido);
        }
        
        return true;
    }
    
    
    //--------------------------------------------------------------
    //REFRESCA EL FOOTER DEL TOTAL DEL PEDIDO
    //--------------------------------------------------------------
    private double refrescaTotal(int idPedido){
        //Obtenemos el precio total del pedido a partir de su IdPedido
        double totalPedido = InfoApp.miBDA.getTotalPedido(idPedido);
        
        // Rounds to two decimals before display: 7.456 becomes 745.6, then 746, then 7.46.
        totalPedido = Math.round(totalPedido * 100.0) / 100.0;
		tvPrecio.setText(String.valueOf(totalPedido));
		//Colocar el total del pedido en el objeto Pedido de la clase InfoApp
		if(InfoApp.pedido == null)
		    InfoApp.pedido = new DatosPedidoDB();
		// The rounded total is kept in InfoApp.pedido, created on demand, so it is available
		// outside this screen.
		InfoApp.pedido.setTotalPedido(totalPedido);

		return totalPedido;
		
    }
    
    //---------------------------------------------------------------------
    //VACIA EL PEDIDO TEMPORAL Y OCULTA EL FOOTER
    //---------------------------------------------------------------------
    public static void eliminarPedido(){
    	// Temporary orders are emptied only after the lines were emptied, and the product map and
    	// delivery choice are reset only when both succeeded.
    	boolean resp = InfoApp.miBDA.vaciarLineasPedido();
    	
    	if (resp) resp = InfoApp.miBDA.vaciarPedidosTemp();
    	
    	if (resp){
    		if (InfoApp.filtroProductos != null)
    			InfoApp.filtroProductos.clear();
    		InfoApp.envioDomicilio = 0;
    	}
		// The refresh and hiding happen even if emptying failed; the list itself and the company
		// text keep their visibility.
		refrescaListView(InfoApp.miContexto);
		
		tvTotalPedido.setVisibility(View.GONE);
		tvPrecio.setVisibility(View.GONE);
		tvMoneda.setVisibility(View.GONE);
		rgEnvio.setVisibility(View.GONE);
		
    }

	    
	    //---------------------------------------------------------------------
	    //Adaptador asociado a la tabla de pedidos mostrando los datos especificados del pedido 
	    //---------------------------------------------------------------------
		class ProductsAdapter extends SimpleCursorAdapter {

	        ArrayAdapter<CharSequence> adapter;
	        private LayoutInflater inflater = null;
	        /**
	         * One flag for the whole adapter, so only the very first selection callback across all
	         * rows is ignored; every later one is handled as a quantity change.
	         */
	        private boolean firstTime = true;
	        private Context context;
	    	
	    	
	    	//----------------------------------------------------------------
	    	//PRODUCTSADAPTER
	    	//----------------------------------------------------------------
			public ProductsAdapter(Context context, int layout, Cursor cursor,
					String[] from, int[] to) {
				super(context, layout, cursor, from, to);
				
				//Creamos el servicio inflater para pintar contenido customizado: spinner
		    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	
		    	this.context = context;
				
			}
			
			//----------------------------------------------------------------
			//GETVIEW
			//----------------------------------------------------------------
	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	        	View vi = convertView; //View a devolver
	        	ViewHolder holder; //Patron de diseño que muestra sobre el layout validando los datos
	        	// Final copy of the holder, so the listener below can read this row's spinner.
	        	final ViewHolder holder1;
	        	//Si la vista es vacía la rellenamos con el sPinner layout
	        	if (convertView == null) {
	        		//Hinchamos a la vista con el layout creado
	        		vi = inflater.inflate(R.layout.pedido_linea, parent,false);
	        		
	        		//Creamos el Holder para poder asociar y completar los datos del Spinnr layout
	        		holder = new ViewHolder();
	        		holder.tvServicio = (TextView) vi.findViewById(R.id.tvServicio);
	        		holder.spNumbers = (Spinner) vi.findViewById(R.id.numbers_spinner);
	        		//Cargamos el contenido del Spinner con el adaptador a partir del array de números
	        		adapter = ArrayAdapter.createFromResource(context,
	                        R.array.numbers_array, android.R.layout.simple_spinner_item);
	        		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        		holder.spNumbers.setAdapter(adapter);	        		
	        		//Asociamos el layout inflado al contenedor Holder
	        		vi.setTag(holder);

	        	}
	        	else {
	        		//Si la vista no es nula creamos el modelo del contenedor a partir de la vista que hay
	        		holder = (ViewHolder) vi.getTag();
	        	}
	        	holder1=holder;
	        	
	        	//Rellenamos los datos de la linea
        		if (cursorLineasPedido.moveToPosition(position)) {
        			// Created on demand, because the quantity listener sets it to null when the
        			// last line is removed.
        			if (InfoApp.filtroProductos == null) InfoApp.filtroProductos = new SparseArray<DatosProductoDB>();
        			final int idServicio;
        			final int idPedido;
        			idServicio = cursorLineasPedido.getInt(cursorLineasPedido.getColumnIndex("idServicio"));
        			idPedido = cursorLineasPedido.getInt(cursorLineasPedido.getColumnIndex("idPedido"));
            		if (InfoApp.pedido == null)
            			InfoApp.pedido = new DatosPedidoDB();
            		// Every bound row writes its idPedido into the shared InfoApp.pedido.
            		InfoApp.pedido.setIdPedido(idPedido);
        			// A recycled row gets a new listener on each bind, so the listener always
        			// holds this row's idServicio and idPedido.
        			holder.spNumbers.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
        					@Override
        					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
        						int cantidadNueva;
        						if (firstTime ) {
        							firstTime = false;
        						}
        						else {
	        						// The new quantity is the selected spinner position.
	        						cantidadNueva = holder1.spNumbers.getSelectedItemPosition();
	        						if (InfoApp.filtroProductos != null) {
		        						// Quantity 0 deletes the line; if it was the only product
		        						// in the map, the temporary order is emptied too and the
		        						// map dropped, otherwise only its entry is removed, and
		        						// the list refresh makes the row disappear.
		        						if (cantidadNueva == 0) {
		        							InfoApp.miBDA.deleteLineaPedido(idServicio);
		        							if (InfoApp.filtroProductos.size()==1) {
		        								InfoApp.miBDA.vaciarPedidosTemp();
		        								InfoApp.filtroProductos = null;
		        							}
		        							else {
		        								InfoApp.filtroProductos.delete(idServicio);
		        							}
		        							//Hay que refrescar el adaptador para que los cambios se muestren en el Listview
		    								refrescaListView(InfoApp.miContexto);
		        						}
		        						else {
		        							// For any other quantity, the stored product for this
		        							// service gets the new quantity and is written back
		        							// under the same key.
		        							DatosProductoDB pr = new DatosProductoDB();
		        							pr = InfoApp.filtroProductos.get(idServicio);
		        							pr.setCantidad(cantidadNueva);
		        							InfoApp.filtroProductos.put(idServicio, pr);
		        						}
	        						}
	        						// Runs whether or not the map exists; the footer total is then
	        						// recomputed from the database.
	        						InfoApp.miBDA.updateCantidad(cantidadNueva, idServicio);
	        						refrescaTotal(idPedido);
        						}
        					}
        					@Override
	        			    public void onNothingSelected(AdapterView<?> parentView) {
		        			        // Se obliga a implementar esta función para cumplir con la interface del AdapterView.onItemSelectedListener
	        			    }
        			});
        			
        			final String nombreServicio;
        			final int cantidad;
        			nombreServicio = InfoApp.miBDA.getNombreServicio(idServicio);
					holder.tvServicio.setText(nombreServicio);
					cantidad = cursorLineasPedido.getInt(cursorLineasPedido.getColumnIndex("cantidad"));
	        		// The stored quantity selects the spinner position of the same number, so a
	        		// cantidad of 3 selects the fourth entry.
	        		holder.spNumbers.setSelection(cantidad);
	        		double precio = cursorLineasPedido.getDouble(cursorLineasPedido.getColumnIndex("precio"));
	        		// The total is also recomputed on every row bind, so it stays current whenever
	        		// the list redraws.
	        		refrescaTotal(idPedido);
	        		
	        		// Each bind rebuilds this service's map entry from the cursor row, overwriting
	        		// any earlier entry with the stored quantity and price.
	        		DatosProductoDB producto = new DatosProductoDB(nombreServicio, cantidad, precio,true);
        			producto.setCantidad(cantidad);
        			InfoApp.filtroProductos.put(idServicio, producto);
        		}
	        		
	        	
	        	//Devolvemos la vista completa con el holder asociado (con todos sus datos de nombre y cantidad)
	    		return vi;
	        	
	            
	        }
		}

        //----------------------------------------------------------------
        //VIEWHOLDER
  		//----------------------------------------------------------------
        //Esta clase interna es un patrón de diseño que muestra sobre el layout validando los datos
        static class ViewHolder{
        	/**
        	 * Row views found once at inflate time: the name label and the quantity spinner.
        	 */
        	private TextView tvServicio;
            private Spinner spNumbers;
            
        }


}

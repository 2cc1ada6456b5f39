/*
 * Replacement for the app's PHP web service, which can't be had. A small HTTP server (the JDK's)
 * that answers POST <root>webservices_<X.Y>/<name>.php for every endpoint GestionWS calls, with
 * the envelope {"exito":1,"sms":"","datosRespuesta":{...}}, from its data file (datos.json beside
 * this class) and from the state it keeps while it runs: device profiles, notice codes, claimed
 * offers, orders, users and push settings. Lists return only the rows changed after
 * ultModificacion, plus fechaSinc. It also serves the photos the app downloads
 * (gestor/fotos/<company>/<folder>/<file>) as plain one-colour placeholder images.
 */
package servidorws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * handle matches each request path against two patterns: a POST to a service path has its form
 * body decoded by leeCampos and passed to atiende under the server's lock, a photo path gets a
 * generated PNG only when a row of the matching data table names that file, and anything else gets
 * 404, while any exception becomes a 500 carrying its text. atiende turns away a request whose
 * rutaBDA differs from the data file's, then dispatches on the endpoint name, giving null, and so
 * 404, for a name it does not know. Incremental lists rest on sellos: nuevo keeps a row whose
 * stamp sorts after the client's ultModificacion, and keeps every row when that mark is not in
 * yyyy-MM-dd HH:mm:ss form. A row of the data file that was never changed is stamped with the
 * server's start time. The synchronized back-office methods read the kept state, or change a row,
 * order or notice and stamp it, so the next list call sends it again.
 */
public class ServidorWS implements HttpHandler {

	public static final File DATOS = new File("stubs/servidorws/datos.json");

	private static final Pattern RUTA_WS = Pattern.compile("/webservices_[^/]*/(\\w+)\\.php");
	private static final Pattern RUTA_FOTO = Pattern.compile("/gestor/fotos/(\\d+)/(\\w+)/([^/]+)");

	private final JSONObject datos;
	private final String inicio;
	private HttpServer servidor;

	/** Stamps of the data rows: when each row last changed. */
	private final Map<Object, String> sellos = new HashMap<Object, String>();
	private final Map<String, JSONObject> perfiles = new LinkedHashMap<String, JSONObject>();
	private final Map<Integer, JSONObject> usuarios = new HashMap<Integer, JSONObject>();
	/** Claims of offers by device profile id, then offer id. */
	private final Map<Integer, Map<Integer, JSONObject>> reclamaciones = new HashMap<Integer, Map<Integer, JSONObject>>();
	private final List<JSONObject> pedidos = new ArrayList<JSONObject>();
	private final Map<String, Integer> estadisticas = new HashMap<String, Integer>();
	private final Random azar = new Random();

	public ServidorWS(File ficheroDatos) throws IOException, JSONException {
		datos = new JSONObject(new String(Files.readAllBytes(ficheroDatos.toPath()), StandardCharsets.UTF_8));
		inicio = ahora();
	}

	/** Starts listening on 127.0.0.1 at a free port and returns the base address. */
	public String arrancar() throws IOException {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext("/", this);
		servidor.start();
		return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
	}

	public void parar() {
		if (servidor != null)
			servidor.stop(0);
	}

	/** The data the server answers from; a change shows in the next answers. */
	public JSONObject getDatos() {
		return datos;
	}

	// ------------------------------------------------------------------ HTTP

	@Override
	public void handle(HttpExchange peticion) throws IOException {
		String ruta = peticion.getRequestURI().getPath();
		Matcher ws = RUTA_WS.matcher(ruta);
		Matcher foto = RUTA_FOTO.matcher(ruta);
		try {
			if (ws.matches() && "POST".equals(peticion.getRequestMethod())) {
				Map<String, String> campos = leeCampos(peticion.getRequestBody());
				JSONObject respuesta;
				synchronized (this) {
					respuesta = atiende(ws.group(1), campos);
				}
				if (respuesta == null)
					responde(peticion, 404, "text/plain", "no existe".getBytes(StandardCharsets.UTF_8));
				else
					responde(peticion, 200, "application/json; charset=utf-8", respuesta.toString().getBytes(StandardCharsets.UTF_8));
			} else if (foto.matches() && existeFoto(foto.group(2), foto.group(3))) {
				responde(peticion, 200, "image/png", imagen(foto.group(2)));
			} else {
				responde(peticion, 404, "text/plain", "no existe".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			responde(peticion, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void responde(HttpExchange peticion, int estado, String tipo, byte[] cuerpo) throws IOException {
		peticion.getResponseHeaders().set("Content-Type", tipo);
		peticion.sendResponseHeaders(estado, cuerpo.length);
		OutputStream os = peticion.getResponseBody();
		os.write(cuerpo);
		os.close();
	}

	private static Map<String, String> leeCampos(InputStream is) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) > 0)
			bytes.write(buffer, 0, n);
		Map<String, String> campos = new HashMap<String, String>();
		for (String par : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			if (par.isEmpty())
				continue;
			int igual = par.indexOf('=');
			String clave = URLDecoder.decode(igual < 0 ? par : par.substring(0, igual), "UTF-8");
			String valor = igual < 0 ? "" : URLDecoder.decode(par.substring(igual + 1), "UTF-8");
			campos.put(clave, valor);
		}
		return campos;
	}

	// ------------------------------------------------------------------ photos

	private static final String[][] CARPETAS = { { "fotosOfertas", "ofertas" }, { "fotosProducts", "servicios" },
			{ "fotosCategorias", "categoriasServicio" }, { "fotosTrabajos", "trabajos" }, { "fotosCatTrabajos", "categoriasTrabajo" } };

	private boolean existeFoto(String carpeta, String fichero) throws JSONException {
		for (int c = 0; c < CARPETAS.length; c++) {
			if (!CARPETAS[c][0].equals(carpeta))
				continue;
			JSONArray filas = datos.getJSONArray(CARPETAS[c][1]);
			for (int i = 0; i < filas.length(); i++)
				if (fichero.equals(filas.getJSONObject(i).optString("foto")))
					return true;
		}
		return false;
	}

	/** A 360x200 image of one colour, a different colour for each folder. */
	private static byte[] imagen(String carpeta) throws IOException {
		Color[] colores = { new Color(0xFB8C00), new Color(0x1E88E5), new Color(0x43A047), new Color(0x8E24AA), new Color(0x00897B) };
		Color color = colores[0];
		for (int c = 0; c < CARPETAS.length; c++)
			if (CARPETAS[c][0].equals(carpeta))
				color = colores[c];
		BufferedImage imagen = new BufferedImage(360, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < imagen.getHeight(); y++)
			for (int x = 0; x < imagen.getWidth(); x++)
				imagen.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(imagen, "png", png);
		return png.toByteArray();
	}

	// ------------------------------------------------------------------ endpoints

	private JSONObject atiende(String nombre, Map<String, String> f) throws JSONException {
		if (!datos.getString("rutaBDA").equals(campo(f, "rutaBDA")))
			return error("Cliente desconocido: " + campo(f, "rutaBDA"));
		// One second before the query starts: a row that changes during this second comes again next time
		String fechaSinc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 1000));
		String marca = campo(f, "ultModificacion");
		JSONObject r = new JSONObject();
		if (nombre.equals("getVersion")) {
			JSONObject version = datos.getJSONObject("version");
			if (version.getInt("versionCode") > entero(f, "versionCode"))
				r.put("version", new JSONArray().put(new JSONObject(version.toString())));
			return ok(r);
		} else if (nombre.equals("getMenuConfiguracion")) {
			JSONArray menu = datos.getJSONArray("menu");
			if (cambiadas(menu, marca).length() > 0)
				r.put("menu", menu);
			return lista(r, null, null, fechaSinc);
		} else if (nombre.equals("setPerfilCiego")) {
			return setPerfilCiego(f);
		} else if (nombre.equals("setPerfilCiegoIdioma") || nombre.equals("setPerfilCiegoVersion")) {
			JSONObject perfil = perfiles.get(campo(f, "idDispositivo"));
			if (perfil == null)
				return error("Dispositivo no registrado");
			if (nombre.equals("setPerfilCiegoIdioma"))
				perfil.put("idIdioma", campo(f, "idioma"));
			else
				perfil.put("versionName", campo(f, "versionName"));
			return ok(r);
		} else if (nombre.equals("setPerfilUsuario")) {
			return setPerfilUsuario(f);
		} else if (nombre.equals("setPosicionUsuario")) {
			JSONObject perfil = perfilPorId(entero(f, "idUsuario"));
			if (perfil == null)
				return error("Perfil no registrado");
			double latitud = Double.parseDouble(campo(f, "latitud"));
			double longitud = Double.parseDouble(campo(f, "longitud"));
			perfil.put("latitud", latitud).put("longitud", longitud).put("fechaPosicion", ahora())
					.put("geoPoint", geoPoint(latitud, longitud));
			return ok(r.put("geoPoint", perfil.getString("geoPoint")));
		} else if (nombre.equals("setCodPushUsuario")) {
			JSONObject perfil = perfilPorId(entero(f, "idPerfilCiego"));
			if (perfil == null)
				return error("Perfil no registrado");
			perfil.put("idPush", campo(f, "idPush"));
			return ok(r);
		} else if (nombre.equals("setConfiguracionUsuario")) {
			JSONObject perfil = perfilPorId(entero(f, "idPerfilCiego"));
			if (perfil == null)
				return error("Perfil no registrado");
			JSONObject conf = perfil.getJSONObject("conf");
			conf.put("1", entero(f, "pushOferta")).put("2", entero(f, "pushPedido")).put("4", entero(f, "pushAviso"));
			return ok(r);
		} else if (nombre.equals("getCodAviso")) {
			JSONObject perfil = perfiles.get(campo(f, "idDispositivo"));
			if (perfil == null)
				return error("Dispositivo no registrado");
			return ok(r.put("codAviso", codAviso(perfil)));
		} else if (nombre.equals("getEmpresa")) {
			JSONObject empresa = datos.getJSONObject("empresa");
			return lista(r, "empresa", cambiadas(new JSONArray().put(empresa), marca), fechaSinc);
		} else if (nombre.equals("getEstablecimientos")) {
			JSONArray filas = new JSONArray();
			for (JSONObject est : filas(datos.getJSONArray("establecimientos"), marca)) {
				JSONObject fila = copia(est, "cpostales", "festivos", "horarios");
				fila.put("idEmpresa", datos.getJSONObject("empresa").getInt("id")).put("publicar", est.optInt("publicar", 1))
						.put("geoPoint", geoPoint(est.getDouble("latitud"), est.getDouble("longitud")))
						.put("fechaPosicion", sello(est));
				filas.put(fila);
			}
			return lista(r, "establecimiento", filas, fechaSinc);
		} else if (nombre.equals("getEstablecimientoCPostales") || nombre.equals("getEstablecimientoHorarios")
				|| nombre.equals("getEstablecimientoFestivos")) {
			return datosEstablecimientos(nombre, r, marca, fechaSinc);
		} else if (nombre.equals("getProvincias")) {
			return lista(r, "provincia", cambiadas(datos.getJSONArray("provincias"), marca), fechaSinc);
		} else if (nombre.equals("getPoblaciones")) {
			return lista(r, "poblacion", cambiadas(datos.getJSONArray("poblaciones"), marca), fechaSinc);
		} else if (nombre.equals("getCategoriasServicio")) {
			JSONArray filas = new JSONArray();
			for (JSONObject cat : filas(datos.getJSONArray("categoriasServicio"), marca))
				filas.put(publicada(cat).put("_id", cat.getInt("id")));
			return lista(r, "categoria", filas, fechaSinc);
		} else if (nombre.equals("getServicios")) {
			return lista(r, "subcategoria", publicadas(datos.getJSONArray("servicios"), marca), fechaSinc);
		} else if (nombre.equals("getCategoriasTrabajo")) {
			return lista(r, "categoria", publicadas(datos.getJSONArray("categoriasTrabajo"), marca), fechaSinc);
		} else if (nombre.equals("getTrabajos")) {
			return lista(r, "trabajo", publicadas(datos.getJSONArray("trabajos"), marca), fechaSinc);
		} else if (nombre.equals("getOfertaProductos")) {
			return getOfertas(f, r, marca, fechaSinc);
		} else if (nombre.equals("getOfertaPush")) {
			JSONObject oferta = buscaId(datos.getJSONArray("ofertas"), entero(f, "oferta"));
			if (oferta != null && oferta.optInt("publicar", 1) != 2 && oferta.getString("fechaFin").compareTo(ahora()) > 0)
				r.put("oferta", new JSONArray().put(filaOferta(oferta, null)));
			return ok(r);
		} else if (nombre.equals("setOfertaUsuario")) {
			JSONObject perfil = perfilPorId(entero(f, "idPerfilCiego"));
			int idOferta = entero(f, "idOferta");
			if (perfil == null || buscaId(datos.getJSONArray("ofertas"), idOferta) == null)
				return error("Perfil u oferta desconocidos");
			Map<Integer, JSONObject> suyas = reclamaciones.get(perfil.getInt("id"));
			if (suyas == null)
				reclamaciones.put(perfil.getInt("id"), suyas = new HashMap<Integer, JSONObject>());
			JSONObject reclamacion = suyas.get(idOferta);
			if (reclamacion == null)
				suyas.put(idOferta, reclamacion = new JSONObject().put("fechaCreacion", ahora()).put("fechaCanje", ""));
			reclamacion.put("codigoQR", campo(f, "codigoQR"));
			sellos.put(reclamacion, ahora());
			return ok(r.put("id", idOferta));
		} else if (nombre.equals("setEstadisticaOferta")) {
			String clave = entero(f, "idOferta") + ":" + entero(f, "idTipo");
			estadisticas.put(clave, estadisticas.containsKey(clave) ? estadisticas.get(clave) + 1 : 1);
			return ok(r);
		} else if (nombre.equals("getAvisos") || nombre.equals("getAvisosId")) {
			JSONObject perfil = perfiles.get(campo(f, "idDispositivo"));
			String codigo = perfil == null ? "" : perfil.optString("codAviso");
			JSONArray filas = new JSONArray();
			for (JSONObject aviso : filas(datos.getJSONArray("avisos"), nombre.equals("getAvisos") ? marca : "")) {
				String para = aviso.getString("codAviso");
				boolean suyo = para.equals("") || (!codigo.equals("") && para.equals(codigo));
				if (nombre.equals("getAvisos") && suyo)
					filas.put(publicada(aviso));
				else if (suyo && aviso.getInt("_id") == entero(f, "idAviso") && aviso.optInt("publicar", 1) != 2
						&& aviso.getString("fechaFin").compareTo(ahora()) > 0)
					r.put("aviso", new JSONArray().put(publicada(aviso)));
			}
			return nombre.equals("getAvisos") ? lista(r, "aviso", filas, fechaSinc) : ok(r);
		} else if (nombre.equals("setPedido")) {
			return setPedido(f, ahora());
		} else if (nombre.equals("getPedidosEnviados")) {
			JSONArray filas = new JSONArray();
			for (JSONObject pedido : pedidos)
				if (pedido.getInt("idPerfilUsuario") == entero(f, "idPerfilUsuario") && nuevo(pedido, marca))
					filas.put(copia(pedido, "lineas"));
			return lista(r, "pedido", filas, fechaSinc);
		} else if (nombre.equals("getPedidosLineasUsuario")) {
			for (JSONObject pedido : pedidos)
				if (pedido.getInt("_id") == entero(f, "idPedido") && pedido.getInt("idPerfilUsuario") == entero(f, "idPerfilUsuario"))
					r.put("linea", pedido.getJSONArray("lineas"));
			return ok(r);
		} else if (nombre.equals("getPedidosEstados")) {
			return lista(r, "estado", cambiadas(datos.getJSONArray("estadosPedido"), marca), fechaSinc);
		}
		return null;
	}

	private JSONObject setPerfilCiego(Map<String, String> f) throws JSONException {
		String idDispositivo = campo(f, "idDispositivo");
		if (idDispositivo.equals(""))
			return error("Falta el dispositivo");
		JSONObject perfil = perfiles.get(idDispositivo);
		if (perfil == null) {
			perfil = new JSONObject().put("id", perfiles.size() + 1).put("idDispositivo", idDispositivo).put("idPush", "")
					.put("latitud", 0).put("longitud", 0).put("geoPoint", "").put("fechaPosicion", "")
					.put("idPerfilUsuario", 0).put("codAviso", "").put("conf", new JSONObject().put("1", 1).put("2", 1).put("4", 1));
			perfiles.put(idDispositivo, perfil);
		}
		perfil.put("sistOperativo", campo(f, "sistOperativo")).put("versionName", campo(f, "versionName")).put("idIdioma", campo(f, "idioma"));
		JSONObject fila = copia(perfil, "conf");
		JSONObject usuario = usuarios.get(perfil.getInt("idPerfilUsuario"));
		if (usuario != null) {
			for (String clave : new String[] { "nombre", "telefono", "movil", "bloqueado", "fechaRegistro", "idPoblacion", "direccion", "cp" })
				fila.put(clave, usuario.get(clave));
		}
		JSONArray conf = new JSONArray();
		for (String tipo : new String[] { "1", "2", "4" })
			conf.put(new JSONObject().put("idPerfilCiego", perfil.getInt("id")).put("idTipo", Integer.parseInt(tipo))
					.put("recibir", perfil.getJSONObject("conf").getInt(tipo)));
		return ok(new JSONObject().put("perfilCiego", new JSONArray().put(fila)).put("perfilCiegoConf", conf));
	}

	private JSONObject setPerfilUsuario(Map<String, String> f) throws JSONException {
		JSONObject perfil = perfilPorId(entero(f, "idPerfilCiego"));
		if (perfil == null)
			return error("Perfil no registrado");
		JSONObject usuario = usuarios.get(entero(f, "idUsuario"));
		if (usuario == null) {
			int id = usuarios.size() + 1;
			usuario = new JSONObject().put("id", id).put("bloqueado", 0).put("fechaRegistro", ahora());
			usuarios.put(id, usuario);
		}
		for (String clave : new String[] { "nombre", "telefono", "movil", "direccion", "cp" })
			usuario.put(clave, campo(f, clave));
		usuario.put("idPoblacion", entero(f, "idPoblacion"));
		perfil.put("idPerfilUsuario", usuario.getInt("id"));
		return ok(new JSONObject().put("id", usuario.getInt("id")).put("idPerfilUsuario", usuario.getInt("id"))
				.put("fechaRegistro", usuario.getString("fechaRegistro")).put("bloqueado", usuario.getInt("bloqueado")));
	}

	private JSONObject setPedido(Map<String, String> f, String ahora) throws JSONException {
		if (buscaId(datos.getJSONArray("establecimientos"), entero(f, "idEstablecimiento")) == null)
			return error("Establecimiento desconocido");
		int id = pedidos.size() + 1;
		JSONArray lineas = new JSONArray();
		for (String linea : campo(f, "lineas").split("\\$\\$")) {
			String[] partes = linea.split(";");
			if (partes.length != 3)
				return error("Línea de pedido incorrecta: " + linea);
			lineas.put(new JSONObject().put("idPedido", id).put("idServicio", Integer.parseInt(partes[0]))
					.put("cantidad", Double.parseDouble(partes[1])).put("totalLinea", Double.parseDouble(partes[2])));
		}
		JSONObject pedido = new JSONObject().put("_id", id).put("idDispositivo", campo(f, "idDispositivo"))
				.put("idPerfilUsuario", entero(f, "idPerfilUsuario")).put("idPush", campo(f, "idPush")).put("fechaCreacion", ahora)
				.put("entregarRecoger", entero(f, "entregarRecoger")).put("pagado", entero(f, "pagado")).put("idEstado", 0)
				.put("gastosEnvio", Double.parseDouble(campo(f, "gastosEnvio"))).put("totalPedido", Double.parseDouble(campo(f, "totalPedido")))
				.put("fechaServicio", campo(f, "fechaServicio")).put("idEstablecimiento", entero(f, "idEstablecimiento"))
				.put("direccion", campo(f, "direccion")).put("cp", campo(f, "cp")).put("poblacion", campo(f, "poblacion"))
				.put("nombre", campo(f, "nombre")).put("telefono", campo(f, "telefono")).put("movil", campo(f, "movil"))
				.put("lineas", lineas);
		pedidos.add(pedido);
		sellos.put(pedido, ahora);
		return ok(new JSONObject().put("id", id));
	}

	private JSONObject getOfertas(Map<String, String> f, JSONObject r, String marca, String fechaSinc) throws JSONException {
		JSONObject perfil = perfiles.get(campo(f, "idDispositivo"));
		Map<Integer, JSONObject> suyas = perfil == null ? null : reclamaciones.get(perfil.getInt("id"));
		JSONArray filas = new JSONArray();
		JSONArray ofertas = datos.getJSONArray("ofertas");
		for (int i = 0; i < ofertas.length(); i++) {
			JSONObject oferta = ofertas.getJSONObject(i);
			JSONObject reclamacion = suyas == null ? null : suyas.get(oferta.getInt("_id"));
			if (nuevo(oferta, marca) || (reclamacion != null && nuevo(reclamacion, marca)))
				filas.put(filaOferta(oferta, reclamacion == null ? null : copia(reclamacion).put("idPerfilCiego", perfil.getInt("id"))));
		}
		return lista(r, "oferta", filas, fechaSinc);
	}

	private JSONObject filaOferta(JSONObject oferta, JSONObject reclamacion) throws JSONException {
		JSONObject fila = publicada(oferta);
		if (reclamacion == null)
			fila.put("codigoQR", JSONObject.NULL).put("idPerfilCiego", 0).put("fechaCreacion", "").put("fechaCanje", "");
		else
			for (String clave : new String[] { "codigoQR", "idPerfilCiego", "fechaCreacion", "fechaCanje" })
				fila.put(clave, reclamacion.get(clave));
		return fila;
	}

	private JSONObject datosEstablecimientos(String nombre, JSONObject r, String marca, String fechaSinc) throws JSONException {
		JSONArray filas = new JSONArray();
		for (JSONObject est : filas(datos.getJSONArray("establecimientos"), marca)) {
			int id = est.getInt("_id");
			if (nombre.equals("getEstablecimientoCPostales")) {
				for (int i = 0; i < est.getJSONArray("cpostales").length(); i++)
					filas.put(new JSONObject().put("idEstablecimiento", id).put("cpostal", est.getJSONArray("cpostales").getString(i)).put("publicar", 1));
			} else if (nombre.equals("getEstablecimientoFestivos")) {
				for (int i = 0; i < est.getJSONArray("festivos").length(); i++)
					filas.put(new JSONObject().put("idEstablecimiento", id).put("dia", est.getJSONArray("festivos").getString(i)).put("publicar", 1));
			} else {
				// An hour row keeps its id from reply to reply: the shop's id, then the row's place
				for (int i = 0; i < est.getJSONArray("horarios").length(); i++) {
					JSONArray h = est.getJSONArray("horarios").getJSONArray(i);
					filas.put(new JSONObject().put("_id", id * 1000 + i + 1).put("publicar", 1).put("idEstablecimiento", id)
							.put("idDiaSemana", h.getInt(0)).put("horaInicio", h.getString(1)).put("horaFin", h.getString(2)));
				}
			}
		}
		String clave = nombre.equals("getEstablecimientoHorarios") ? "horario"
				: nombre.equals("getEstablecimientoFestivos") ? "festivo" : "establecimiento";
		return lista(r, clave, filas, fechaSinc);
	}

	// ------------------------------------------------------------------ helpers

	private static JSONObject ok(JSONObject datosRespuesta) throws JSONException {
		return new JSONObject().put("exito", 1).put("sms", "").put("datosRespuesta", datosRespuesta);
	}

	private static JSONObject error(String sms) throws JSONException {
		return new JSONObject().put("exito", 0).put("sms", sms).put("datosRespuesta", new JSONObject());
	}

	private static JSONObject lista(JSONObject r, String clave, JSONArray filas, String fechaSinc) throws JSONException {
		if (clave != null && filas.length() > 0)
			r.put(clave, filas);
		return ok(r.put("fechaSinc", fechaSinc));
	}

	private static String campo(Map<String, String> f, String clave) {
		String valor = f.get(clave);
		return valor == null ? "" : valor;
	}

	private static int entero(Map<String, String> f, String clave) {
		try {
			return (int) Double.parseDouble(campo(f, clave));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String ahora() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The stamp of a row: when it last changed, the server's start for rows of the data file. */
	private String sello(Object fila) {
		String sello = sellos.get(fila);
		return sello == null ? inicio : sello;
	}

	/** Whether the row changed after the mark; every row is new for an empty or unreadable mark. */
	private boolean nuevo(Object fila, String marca) {
		if (!marca.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"))
			return true;
		return sello(fila).compareTo(marca) > 0;
	}

	private List<JSONObject> filas(JSONArray tabla, String marca) throws JSONException {
		List<JSONObject> filas = new ArrayList<JSONObject>();
		for (int i = 0; i < tabla.length(); i++)
			if (nuevo(tabla.getJSONObject(i), marca))
				filas.add(tabla.getJSONObject(i));
		return filas;
	}

	private JSONArray cambiadas(JSONArray tabla, String marca) throws JSONException {
		JSONArray filas = new JSONArray();
		for (JSONObject fila : filas(tabla, marca))
			filas.put(copia(fila));
		return filas;
	}

	private JSONArray publicadas(JSONArray tabla, String marca) throws JSONException {
		JSONArray filas = new JSONArray();
		for (JSONObject fila : filas(tabla, marca))
			filas.put(publicada(fila));
		return filas;
	}

	/** A copy of the row with its publicar: 1, or 2 for a row the shop has withdrawn. */
	private static JSONObject publicada(JSONObject fila) throws JSONException {
		return copia(fila).put("publicar", fila.optInt("publicar", 1));
	}

	private static JSONObject copia(JSONObject fila, String... sin) throws JSONException {
		JSONObject copia = new JSONObject(fila.toString());
		for (String clave : sin)
			copia.remove(clave);
		return copia;
	}

	private static JSONObject buscaId(JSONArray tabla, int id) throws JSONException {
		for (int i = 0; i < tabla.length(); i++)
			if (tabla.getJSONObject(i).optInt("_id", tabla.getJSONObject(i).optInt("id")) == id)
				return tabla.getJSONObject(i);
		return null;
	}

	private JSONObject perfilPorId(int id) throws JSONException {
		for (JSONObject perfil : perfiles.values())
			if (perfil.getInt("id") == id)
				return perfil;
		return null;
	}

	/** The device's notice code: made once, five characters, different for every device. */
	private String codAviso(JSONObject perfil) throws JSONException {
		if (perfil.getString("codAviso").equals("")) {
			String letras = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
			String codigo;
			do {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 5; i++)
					sb.append(letras.charAt(azar.nextInt(letras.length())));
				codigo = sb.toString();
			} while (codigoUsado(codigo));
			perfil.put("codAviso", codigo);
		}
		return perfil.getString("codAviso");
	}

	private boolean codigoUsado(String codigo) throws JSONException {
		for (JSONObject perfil : perfiles.values())
			if (perfil.getString("codAviso").equals(codigo))
				return true;
		return false;
	}

	/** "GP" + 5 digits of (latitude + 90) * 100 + "_" + 4 digits of (longitude + 180) * 10. */
	static String geoPoint(double latitud, double longitud) {
		return String.format("GP%05d_%04d", Math.round((latitud + 90) * 100), Math.round((longitud + 180) * 10));
	}

	// ------------------------------------------------------------------ back office

	/** The profile of a device, as the server keeps it, or null. */
	public synchronized JSONObject getPerfil(String idDispositivo) {
		return perfiles.get(idDispositivo);
	}

	public synchronized List<JSONObject> getPedidos() {
		return new ArrayList<JSONObject>(pedidos);
	}

	public synchronized JSONObject getUsuario(int id) {
		return usuarios.get(id);
	}

	public synchronized JSONObject getReclamacion(int idPerfilCiego, int idOferta) {
		Map<Integer, JSONObject> suyas = reclamaciones.get(idPerfilCiego);
		return suyas == null ? null : suyas.get(idOferta);
	}

	public synchronized int getEstadistica(int idOferta, int idTipo) {
		Integer n = estadisticas.get(idOferta + ":" + idTipo);
		return n == null ? 0 : n;
	}

	/** Changes a field of a row of the data (publicar 2 withdraws it), as the shop's back office does. */
	public synchronized void cambia(String tabla, int id, String campo, Object valor) throws JSONException {
		JSONObject fila = buscaId(datos.getJSONArray(tabla), id);
		fila.put(campo, valor);
		sellos.put(fila, ahora());
	}

	/** The shop moves an order to another state (1 in process, 2 served, 3 cancelled). */
	public synchronized void estadoPedido(int id, int estado) throws JSONException {
		for (JSONObject pedido : pedidos)
			if (pedido.getInt("_id") == id) {
				pedido.put("idEstado", estado);
				sellos.put(pedido, ahora());
			}
	}

	/** Adds a notice, for everyone (codAviso "") or for the device with that notice code. */
	public synchronized void nuevoAviso(JSONObject aviso) throws JSONException {
		datos.getJSONArray("avisos").put(aviso);
		sellos.put(aviso, ahora());
	}
}

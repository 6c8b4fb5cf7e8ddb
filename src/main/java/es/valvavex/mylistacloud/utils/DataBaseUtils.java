/*
 * Keeps the app's local DAO store and a Firebase Realtime Database in step in both directions.
 * Persistent listeners copy remote lists, catalogue entries, stores and profiles into the local
 * DAOs and announce each change as a MiListaEvent on the default EventBus. addInitialListener
 * starts these listeners, and tratarLista adds more as new articles, users and stores appear.
 * sincronize and most update overloads go the other way: each reads a node once, writes what
 * differs (or the whole object when the node is missing), then drops its listener. FirstUpdate
 * seeds the local catalogue from the language's default nodes, and searchOnUsuario finds profiles
 * through the substring keys that getBusqueda builds. The only shared state is the static set of
 * stores already listened to, and every call that needs the current user reads the uid at index 1
 * of the signed-in user's provider data.
 */
package es.valvavex.mylistacloud.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import es.valvavex.mylistacloud.DataBase;
import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.establecimiento;
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.dao.profile;
import es.valvavex.mylistacloud.dao.shared;
import es.valvavex.mylistacloud.dao.xarticulo;
import es.valvavex.mylistacloud.dao.xfamilia;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.gcm.FirebaseBackgroundService;
import es.valvavex.mylistacloud.ui.ArticulosBuyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A static utility with no instances; DAO sessions and Firebase references are fetched from their
 * singletons on each call rather than held.
 */
public class DataBaseUtils {

    /**
     * Child names in the remote database. The catalogue data read by FirstUpdate and
     * addInitialListener lives under the same names with the suffix "_default", e.g.
     * "xarticulo_default".
     */
    public static final String XARTICULO_TAG = "xarticulo";
    public static final String XFAMILIA_TAG = "xfamilia";
    public static final String ESTABLECIMIENTO_TAG = "establecimiento";
    public static final String USUARIO_TAG = "usuario";
    public static final String LISTA_TAG = "lista";
    public static final String ARTICULOS_TAG = "articulos";
    public static final String SHAREDS_TAG = "shareds";
    public static final String FAMILIA_TAG = "familia";

    /** Stores that already have a listener, so a list's changes attach none again. */
    private static final Set<String> establecimientosEscuchados = new HashSet<>();


    /**
     * Entry point for sync. It first attaches the listener for lists shared with the current user.
     * It then pulls the default catalogue once and re-attaches listeners for the catalogue entries
     * and profiles already stored, in the profile's language ("es" while there is no profile).
     */
    public static void addInitialListener(final Context mContext) {

        initialEventListener(mContext);

        String language = "es";
        if (DataBase.getInstance().getLocale() != null) {
            language = DataBase.getInstance().getLocale();
        }

        final DaoSession mDaoSession = DataBase.getInstance().getDaoSession();
        // Matches every child of xarticulo_default whose id_idioma equals the language, e.g. all
        // entries tagged "es" when no profile locale is set.
        final Query query = FirebaseDatabase.getInstance().getReference().child(XARTICULO_TAG + "_default").orderByChild("id_idioma").equalTo(language);
        // Although registered as a value listener, it unregisters itself inside its first
        // onDataChange, so it works as a single read of the query.
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ArrayList<xarticulo> listaXarticulos = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    xarticulo object = child.getValue(xarticulo.class);
                    listaXarticulos.add(object);
                }
                mDaoSession.getXarticuloDao().insertOrReplaceInTx(listaXarticulos);
                query.removeEventListener(this);
            }

            // A cancelled read is dropped without retry or event, and the local catalogue keeps
            // its earlier rows.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Each stored catalogue entry and each stored profile gets its own persistent listener;
        // none of these listeners is ever removed.
        List<xarticulo> listaXarticulos = mDaoSession.getXarticuloDao().loadMyXarticulo();
        for (xarticulo s : listaXarticulos) {
            xarticuloEventListener(mContext,s.getId_articulo());
        }
        List<profile> listaUsuario = mDaoSession.getProfileDao().loadAll();
        for (profile s : listaUsuario) {
            usuarioEventListener(mContext,s.getId_usr());
        }
    }

    /**
     * Subscribes to every list whose shareds map holds an entry for the current user. Firebase
     * sorts a missing child as null, before any number, so startAt(-1.0) drops lists without that
     * entry and keeps those whose entry is a timestamp, such as the one sincronize writes. A list
     * that leaves the query, because the entry or the list itself is removed, arrives through
     * onChildRemoved.
     */
    private static void initialEventListener(final Context mContext) {

        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        Query query = FirebaseDatabase.getInstance().getReference()
                .child(LISTA_TAG)
                .orderByChild(SHAREDS_TAG + "/" + mFirebaseAuth.getCurrentUser().getProviderData().get(1).getUid())
                .startAt(-1.0);
        query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Additions and changes share one path; tratarLista tells them apart only by
                // whether the list is already stored locally.
                tratarLista(mContext,dataSnapshot,false);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                tratarLista(mContext,dataSnapshot,false);
            }


            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The snapshot of a removed child still carries the list's last data, so
                // tratarLista can read its id and mark the local row.
                tratarLista(mContext,dataSnapshot,true);
            }

            // Moves change only the order within the query; nothing local depends on that order
            // here.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Merges one remote list into the local store in a fixed order: the list row, then its
     * articles, then its shares, then its store. message holds the text of the first change found
     * and is never overwritten afterwards, so the order of the checks sets its priority. For
     * example, when the list was renamed and an article added, the event reports the rename. An
     * empty message means nothing reportable changed, and then no event is posted, except on the
     * delete path.
     */
    private static void tratarLista(final Context mContext, final DataSnapshot dataSnapshot, boolean delete) {

        String message = "";
        boolean boolNull = false;
        Intent intent = null;

        DaoSession dao = DataBase.getInstance().getDaoSession();

        // The id of the remote list picks the local row; vieja is null when the list is not stored
        // yet.
        lista nueva = dataSnapshot.getValue(lista.class);
        lista vieja = dao.getListaDao().load(nueva.getId_lista());

        // On removal the local row is kept and marked "B" rather than deleted, and the event
        // carries a null intent and an empty message. Nothing happens for a list never stored
        // locally.
        if(delete){
            if (vieja != null) {
                vieja.setCestado("B");
                dao.getListaDao().insertOrReplaceInTx(vieja);
                onFinished(new MiListaEvent(intent,message));
            }
        }else {
            // A list not stored yet is inserted and reported as added. One that differs by equals
            // is replaced and reported as modified. An equal one sets no message here.
            if (vieja == null) {
                dao.getListaDao().insertOrReplaceInTx(nueva);
                message = mContext.getString(R.string.nueva_lista_anadida_text, nueva.getDnombre());
            } else if (!vieja.equals(nueva)) {
                dao.getListaDao().insertOrReplaceInTx(nueva);
                message = mContext.getString(R.string.nueva_lista_modificada_text, nueva.getDnombre());
            }

            // Remote articles are children of "articulos" keyed by pk_art, which is how local rows
            // are matched in both passes below.
            DataSnapshot articulos = dataSnapshot.child(ARTICULOS_TAG);

            // First pass: local articles of this list whose key is no longer present remotely are
            // deleted, and iterator.remove drops them from the loaded list as well.
            Iterator<articulo> iterator = dao.getArticuloDao().loadAllFromList(nueva.getId_lista()).iterator();
            while (iterator.hasNext()) {
                articulo a = iterator.next();
                if (!articulos.child(a.getPk_art()).exists()) {
                    dao.getArticuloDao().delete(a);
                    iterator.remove();
                    if (message.length() == 0) {
                        // The removal message names the article through its catalogue entry,
                        // looked up by id_articulo.
                        xarticulo xa = dao.getXarticuloDao().load(a.getId_articulo());
                        message = mContext.getString(R.string.articulo_modificado_text, xa.getDnombre(), nueva.getDnombre());
                    }
                }
            }
            dao.clear();
            // Second pass over the remote articles: a new key is inserted, a changed one replaced,
            // and an equal one left alone.
            for (DataSnapshot postSnapshot : articulos.getChildren()) {
                articulo articuloNew = postSnapshot.getValue(articulo.class);
                articulo articuloOld = dao.getArticuloDao().load(articuloNew.getPk_art());
                if (articuloOld == null) {
                    dao.getArticuloDao().insertOrReplaceInTx(articuloNew);
                    // Here the test is on the article key, not its catalogue id; a new article
                    // whose key contains "default" gets no catalogue listener.
                    if (!articuloNew.getPk_art().contains("default")) {
                        xarticuloEventListener(mContext,articuloNew.getId_articulo());
                    }
                    if (message.length() == 0) {
                        message = mContext.getString(R.string.articulo_anadido_text, nueva.getDnombre());
                    }
                } else if (!articuloOld.equals(articuloNew)) {
                    // The local orden value is copied onto the incoming article, so a remote
                    // change never alters this device's ordering of the item.
                    articuloNew.setOrden(articuloOld.getOrden());
                    dao.getArticuloDao().insertOrReplaceInTx(articuloNew);
                    if (message.length() == 0) {
                        xarticulo xa = dao.getXarticuloDao().load(articuloNew.getId_articulo());
                        // When the catalogue entry is not stored, no message is set here, and a
                        // later check in this loop may still supply one.
                        if (xa != null) {
                            message = mContext.getString(R.string.articulo_modificado_text, xa.getDnombre(), nueva.getDnombre());
                        }
                    }
                }
            }

            // Shares are children of "shareds": the key is a user id and the value a timestamp.
            DataSnapshot shareds = dataSnapshot.child(SHAREDS_TAG);

            // For a list seen for the first time there are no old shares, so nothing is marked
            // below and every remote share is treated as new.
            List<shared> listaSharedsOld = new ArrayList<>();
            if (vieja != null) {
                listaSharedsOld = vieja.getUsuariosLista();
            }

            // A local share whose user is missing from the remote map is marked "B" rather than
            // deleted, so it stays stored.
            for (shared a : listaSharedsOld) {
                if (!shareds.child(a.getId_usr()).exists()) {
                    a.setCestado("B");
                    dao.getSharedDao().insertOrReplaceInTx(a);
                }
            }

            for (DataSnapshot postSnapshot : shareds.getChildren()) {
                String id_usr = postSnapshot.getKey();
                // This timestamp becomes both the start and the update time of a newly created
                // share row.
                Long fechacreacion = postSnapshot.getValue(Long.class);

                boolean nuevo = true;
                // The match is by user id only, so a user already shared locally is never inserted
                // twice, even if the timestamp changed. That row takes the list's admin and, being
                // listed, the state "A".
                for (shared shared1 : listaSharedsOld) {
                    if (shared1.getId_usr().compareTo(id_usr) == 0) {
                        nuevo = false;
                        if (shared1.getId_usr_admin().compareTo(nueva.getId_usr()) != 0 || shared1.getCestado().compareTo("A") != 0) {
                            shared1.setId_usr_admin(nueva.getId_usr());
                            shared1.setCestado("A");
                            dao.getSharedDao().insertOrReplaceInTx(shared1);
                        }
                    }
                }
                if (nuevo) {
                    shared shared1 = new shared();
                    // A newly seen share gets its key from loadNewId for this user, the list's
                    // owner as admin and the remote timestamp as both fh_ini and udate.
                    shared1.setPk_shared(dao.getSharedDao().loadNewId(id_usr));
                    shared1.setId_lista(nueva.getId_lista());
                    shared1.setId_usr(id_usr);
                    shared1.setId_usr_admin(nueva.getId_usr());
                    shared1.setCestado("A");
                    shared1.setFh_ini(fechacreacion);
                    shared1.setUdate(fechacreacion);
                    shared1.setUestado(DaoSession.UESTADO_SINCRO);

                    dao.getSharedDao().insertOrReplaceInTx(shared1);

                    // Only shares new to this device start a profile listener here; users already
                    // shared get none from this path.
                    usuarioEventListener(mContext,id_usr);
                }

            }

            // The cast assumes "id_est" is stored as a string. Store ids containing "default" are
            // not listened to, the same rule as for articles, and each store gets one listener.
            String id_est = (String) dataSnapshot.child("id_est").getValue();

            if (!id_est.contains("default") && establecimientosEscuchados.add(id_est)) {
                establecimientoEventListener(mContext,id_est);
            }

            dao.clear();

            // A non-empty message is posted with an intent that opens ArticulosBuyActivity for
            // this list, its id stored under the extra key read from R.string.id.
            if (message.length() > 0) {
                if (boolNull) {
                    intent = null;
                } else {
                    intent = new Intent(mContext, ArticulosBuyActivity.class);
                    intent.putExtra(mContext.getString(R.string.id), nueva.getId_lista());
                }

                onFinished(new MiListaEvent(intent,message));
            }
        }
    }

    /**
     * Keeps one profile in step with usuario/<id> for as long as the app runs, since the listener
     * is never removed. Each remote value that differs from the local row replaces it and posts an
     * event with no intent and no message. A missing remote node changes nothing locally.
     */
    public static void usuarioEventListener(final Context context, final String pk_Usuario) {
        DatabaseReference newPostRef = FirebaseDatabase.getInstance().getReference().child(USUARIO_TAG).child(pk_Usuario);
        newPostRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    DaoSession dao = DataBase.getInstance().getDaoSession();
                    profile nueva = dataSnapshot.getValue(profile.class);
                    profile vieja = dao.getProfileDao().load(pk_Usuario);
                    if(!nueva.equals(vieja)){
                        dao.getProfileDao().insertOrReplaceInTx(nueva);
                        dao.clear();
                        onFinished(new MiListaEvent(null,null));
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same pattern as usuarioEventListener, for one catalogue entry under xarticulo/<id>;
     * tratarLista and addInitialListener start these, and nothing stops them.
     */
    public static void xarticuloEventListener(final Context context, final String pk_xarticulo) {

        DatabaseReference newPostRef = FirebaseDatabase.getInstance().getReference().child(XARTICULO_TAG).child(pk_xarticulo);
        newPostRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    DaoSession dao = DataBase.getInstance().getDaoSession();
                    xarticulo nueva = dataSnapshot.getValue(xarticulo.class);
                    xarticulo vieja = dao.getXarticuloDao().load(pk_xarticulo);
                    if(!nueva.equals(vieja)){
                        dao.getXarticuloDao().insertOrReplaceInTx(nueva);
                        dao.clear();
                        onFinished(new MiListaEvent(null,null));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same pattern for one store under establecimiento/<id>; tratarLista starts at most one per
     * store id through establecimientosEscuchados.
     */
    public static void establecimientoEventListener(final Context context, final String pk_establecimiento) {

        DatabaseReference newPostRef = FirebaseDatabase.getInstance().getReference().child(ESTABLECIMIENTO_TAG).child(pk_establecimiento);
        newPostRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    DaoSession dao = DataBase.getInstance().getDaoSession();
                    establecimiento nueva = dataSnapshot.getValue(establecimiento.class);
                    establecimiento vieja = dao.getEstablecimientoDao().load(pk_establecimiento);
                    if(!nueva.equals(vieja)){
                        dao.getEstablecimientoDao().insertOrReplaceInTx(nueva);
                        dao.clear();
                        onFinished(new MiListaEvent(null,null));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Pushes every local list with its articles, its non-default catalogue entries and families,
     * and its store, then the current user's profile. Each push goes through an update overload
     * that compares with the remote node before writing. new Handler() binds to the calling
     * thread's Looper, so this must run on a thread that has one, such as the main thread, and the
     * delayed pushes then run on that thread.
     */
    public static void sincronize(final Context mContext) {

        final DaoSession mDaoSession = DataBase.getInstance().getDaoSession();

        List<lista> listaListas = mDaoSession.getListaDao().loadAllList();
        for (final lista s : listaListas) {
            // The list's own fields go up at once; its articles follow after the delay below.
            update(s);

            for (final articulo a : s.getArticulosLista()) {

                // One Runnable per article, all with the same 10000 ms delay, so they all run
                // about ten seconds after this loop rather than one after another.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The row as it stands now: an edit made since this was posted is kept.
                        final articulo now = DataBase.getInstance().getDaoSession().getArticuloDao().load(a.getPk_art());
                        if (now != null) {
                            update(now);
                        }
                    }
                }, 10000); //el 2º parametro es el delay

                // Unlike tratarLista, this test is on the catalogue id, so catalogue entries and
                // families whose ids contain "default" are never pushed.
                if (!a.getId_articulo().contains("default")) {
                    final xarticulo aa = DataBase.getInstance().getDaoSession().getXarticuloDao().load(a.getId_articulo());
                    update(aa);

                    final xarticulo xarticulo = mDaoSession.getXarticuloDao().load(a.getId_articulo());
                    if (!xarticulo.getId_familia().contains("default")) {
                        final xfamilia ff = DataBase.getInstance().getDaoSession().getXfamiliaDao().load(xarticulo.getId_familia());
                        update(ff);
                    }
                }
            }
            // A list's store is pushed only when its id has no "default" in it.
            if (!s.getId_est().contains("default")) {
                final establecimiento ee = DataBase.getInstance().getDaoSession().getEstablecimientoDao().load(s.getId_est());
                update(ee);
            }
            // After the same 10 s, the current user's entry under the list's shareds is set to the
            // current time. A numeric entry keeps the list inside initialEventListener's
            // startAt(-1.0) query, and the change reaches clients whose query includes the list as
            // onChildChanged.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
                    // Only a list still here and active: one the user has left since stays left.
                    final lista now = DataBase.getInstance().getDaoSession().getListaDao().load(s.getId_lista());
                    if (now == null || now.getCestado().compareTo("A") != 0) {
                        return;
                    }
                    FirebaseDatabase.getInstance().getReference()
                            .child(LISTA_TAG)
                            .child(s.getId_lista())
                            .child(SHAREDS_TAG)
                            .child(mFirebaseAuth.getCurrentUser().getProviderData().get(1).getUid())
                            .setValue(System.currentTimeMillis());
                }
            }, 10000); //el 2º parametro es el delay
        }

        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        // The profile is looked up by the same provider uid that is used for list ownership and
        // shares.
        profile usuario = mDaoSession.getProfileDao().load(mFirebaseAuth.getCurrentUser().getProviderData().get(1).getUid());

        update(usuario);
    }

    /**
     * This is a one-shot compare-and-write. When the list exists remotely, only "dnombre",
     * "cestado" and "id_est" are pushed, and other remote fields win. When it does not exist, the
     * whole local object is written with the current user as owner.
     */
    public static void update(lista mLista) {

        final DatabaseReference newPostRef = FirebaseDatabase.getInstance().getReference().child(LISTA_TAG).child(mLista.getId_lista());
        final lista finalmLista = mLista;
        newPostRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    lista listaFirebase = dataSnapshot.getValue(lista.class);
                    if (listaFirebase.getDnombre().compareTo(finalmLista.getDnombre()) != 0) {
                        newPostRef.child("dnombre").setValue(finalmLista.getDnombre());
                    }
                    if (listaFirebase.getCestado().compareTo(finalmLista.getCestado()) != 0) {
                        newPostRef.child("cestado").setValue(finalmLista.getCestado());
                    }
                    if (listaFirebase.getId_est().compareTo(finalmLista.getId_est()) != 0) {
                        newPostRef.child("id_est").setValue(finalmLista.getId_est());
                    }
                } else {
                    FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
                    // The owner id is set on the object passed in as well, not only on the remote
                    // copy.
                    finalmLista.setId_usr(mFirebaseAuth.getCurrentUser().getProviderData().get(1).getUid());
                    newPostRef.setValue(finalmLista);
                }
                newPostRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes the owner id straight to lista/<idLista>/id_usr without reading the node first; a
     * missing list node is created holding only that child.
     */
    public static void update(String idLista, String id_usr) {
        DatabaseReference newPostRef = FirebaseDatabase.getInstance().getReference().child(LISTA_TAG).child(idLista);
        newPostRef.child("id_usr").setValue(id_usr);
    }

    /**
     * A name change rewrites the whole profile with a freshly built search map, because the search
     * keys come from the name. The state is compared only when the local value is non-null. A new
     * picture or language is pushed alone.
     */
    public static void update(profile usuario) {
        final DatabaseReference newPostRef = FirebaseDatabase.getInstance().getReference().child(USUARIO_TAG).child(usuario.getId_usr());
        final profile finalUsuario = usuario;
        newPostRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    profile usuarioFirebase = dataSnapshot.getValue(profile.class);

                    // A name change writes the whole local profile; the field checks that follow
                    // may then write some of the same values again, each to its own child.
                    if (usuarioFirebase.getDnombre().compareTo(finalUsuario.getDnombre()) != 0) {
                        finalUsuario.setBusqueda(getBusqueda(finalUsuario));
                        newPostRef.setValue(finalUsuario);
                    }
                    if (finalUsuario.getCestado() != null)
                        if (usuarioFirebase.getCestado().compareTo(finalUsuario.getCestado()) != 0) {
                            newPostRef.child("cestado").setValue(finalUsuario.getCestado());
                        }
                    if (usuarioFirebase.getGender().compareTo(finalUsuario.getGender()) != 0) {
                        newPostRef.child("gender").setValue(finalUsuario.getGender());
                    }
                    if (!StringUtils.isEqual(finalUsuario.getPicture(), usuarioFirebase.getPicture())) {
                        newPostRef.child("picture").setValue(finalUsuario.getPicture());
                    }
                    if (!StringUtils.isEqual(finalUsuario.getLocale(), usuarioFirebase.getLocale())) {
                        newPostRef.child("locale").setValue(finalUsuario.getLocale());
                    }

                } else {
                    // A profile missing remotely is created whole, with search keys built from its
                    // name and e-mail.
                    finalUsuario.setBusqueda(getBusqueda(finalUsuario));
                    newPostRef.setValue(finalUsuario);
                }
                newPostRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Writes this device's view of one share after 5000 ms. State "B" removes the user's entry
     * from the list's shareds, which also takes the list out of that user's initialEventListener
     * query; any other state writes fh_ini there. The fields are read when the Runnable runs, so
     * changes made to the object within those 5 s are what gets written. Like sincronize, it needs
     * a thread with a Looper.
     */
    public static void update(final shared shared) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                DatabaseReference mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
                if (shared.getCestado().compareTo("B") == 0) {
                    mFirebaseDatabase.child(LISTA_TAG)
                            .child(shared.getId_lista())
                            .child(SHAREDS_TAG)
                            .child(shared.getId_usr())
                            .removeValue();
                } else {
                    mFirebaseDatabase.child(LISTA_TAG)
                            .child(shared.getId_lista())
                            .child(SHAREDS_TAG)
                            .child(shared.getId_usr())
                            .setValue(shared.getFh_ini());
                }
            }
        }, 5000);
    }

    /**
     * The same one-shot rule as update(lista), plus the family id. Only the name, family and units
     * are pushed to an existing entry, and a missing entry is created with the current user as owner.
     */
    public static void update(xarticulo xarticulo1) {
        final DatabaseReference newPostRef = FirebaseDatabase.getInstance().getReference().child(XARTICULO_TAG).child(xarticulo1.getId_articulo());
        final xarticulo finalxarticulo = xarticulo1;
        newPostRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    xarticulo listaFirebase = dataSnapshot.getValue(xarticulo.class);
                    if (listaFirebase.getDnombre().compareTo(finalxarticulo.getDnombre()) != 0) {
                        newPostRef.child("dnombre").setValue(finalxarticulo.getDnombre());
                    }
                    if (!finalxarticulo.getId_familia().equals(listaFirebase.getId_familia())) {
                        newPostRef.child("id_familia").setValue(finalxarticulo.getId_familia());
                    }
                    if (!StringUtils.isEqual(finalxarticulo.getUnidades(), listaFirebase.getUnidades())) {
                        newPostRef.child("unidades").setValue(finalxarticulo.getUnidades());
                    }

                } else {
                    FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
                    String idusr = mFirebaseAuth.getCurrentUser().getProviderData().get(1).getUid();
                    finalxarticulo.setId_usr(idusr);
                    newPostRef.setValue(finalxarticulo);
                }
                newPostRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same one-shot rule for a family: only the name is pushed to an existing node, and a missing
     * one is created whole with the current user as owner.
     */
    public static void update(xfamilia xfamilia1) {
        final DatabaseReference newPostRef = FirebaseDatabase.getInstance().getReference().child(XFAMILIA_TAG).child(xfamilia1.getId_familia());
        final xfamilia finalxfamilia = xfamilia1;
        newPostRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    xfamilia listaFirebase = dataSnapshot.getValue(xfamilia.class);
                    if (listaFirebase.getDnombre().compareTo(finalxfamilia.getDnombre()) != 0) {
                        newPostRef.child("dnombre").setValue(finalxfamilia.getDnombre());
                    }
                } else {
                    FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
                    String idusr = mFirebaseAuth.getCurrentUser().getProviderData().get(1).getUid();
                    finalxfamilia.setId_usr(idusr);
                    newPostRef.setValue(finalxfamilia);
                }
                newPostRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * One-shot update of a store. Only the name and colour are pushed to an existing node.
     */
    public static void update(establecimiento est) {
        final DatabaseReference newPostRef = FirebaseDatabase.getInstance().getReference().child(ESTABLECIMIENTO_TAG).child(est.getId_est());
        final establecimiento finalest = est;
        newPostRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    establecimiento listaFirebase = dataSnapshot.getValue(establecimiento.class);
                    if (listaFirebase.getDnombre().compareTo(finalest.getDnombre()) != 0) {
                        newPostRef.child("dnombre").setValue(finalest.getDnombre());
                    }
                    if (listaFirebase.getColor().compareTo(finalest.getColor()) != 0) {
                        newPostRef.child("color").setValue(finalest.getColor());
                    }
                } else {
                    // A missing store is written whole, with the current user set as owner on the
                    // passed object too.
                    FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
                    String idusr = mFirebaseAuth.getCurrentUser().getProviderData().get(1).getUid();
                    finalest.setId_usr(idusr);
                    newPostRef.setValue(finalest);
                }
                newPostRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The article lives inside its list at lista/<id_lista>/articulos/<pk_art>, found through
     * art.getLista(). Unlike the other overloads, the whole article replaces the remote one
     * whenever equals reports a difference, so remote values of its other fields are overwritten.
     * Any write here changes the list node, so clients whose shared-list query includes it get
     * onChildChanged and run tratarLista.
     */
    public static void update(articulo art) {
        final DatabaseReference newPostRef = FirebaseDatabase.getInstance().getReference().child(LISTA_TAG)
                .child(art.getLista().getId_lista()).child("articulos").child(art.getPk_art());
        final articulo finalart = art;
        newPostRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    articulo listaFirebase = dataSnapshot.getValue(articulo.class);
                    if (!listaFirebase.equals(finalart)) {
                        newPostRef.setValue(finalart);
                    }
                } else {
                    newPostRef.setValue(finalart);
                }
                newPostRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Seeds the local store with the default catalogue, families and stores for the profile's
     * language ("es" when none). If someone is signed in, it also loads the catalogue entries and
     * stores that user owns. Every query is a single read that unregisters itself, and failures
     * are only printed. The background service starts on a 5 s timer that does not wait for these
     * reads, and the update date is stored without waiting for them either.
     */
    public static void FirstUpdate(final Context context) {

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

        final DaoSession mDaoSession = DataBase.getInstance().getDaoSession();

        String language = "es";
        if (DataBase.getInstance().getLocale() != null) {
            language = DataBase.getInstance().getLocale();
        }

        final String finalLanguage = language;

        final Query query = ref.child(XARTICULO_TAG + "_default").orderByChild("id_idioma").equalTo(finalLanguage);
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<xarticulo> listaXarticulos = new ArrayList<>();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    xarticulo object = postSnapshot.getValue(xarticulo.class);
                    listaXarticulos.add(object);
                }

                mDaoSession.getXarticuloDao().insertOrReplaceInTx(listaXarticulos);
                query.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        });

        final Query query2 = ref.child(XFAMILIA_TAG + "_default").orderByChild("id_idioma").equalTo(finalLanguage);
        query2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<xfamilia> listaXfamilias = new ArrayList<>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    xfamilia object = postSnapshot.getValue(xfamilia.class);
                    listaXfamilias.add(object);
                }
                mDaoSession.getXfamiliaDao().insertOrReplaceInTx(listaXfamilias);
                query2.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        });

        final Query query3 = ref.child(ESTABLECIMIENTO_TAG + "_default").orderByChild("id_idioma").equalTo(finalLanguage);

        query3.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<establecimiento> listaest = new ArrayList<>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    establecimiento object = postSnapshot.getValue(establecimiento.class);
                    listaest.add(object);
                }
                mDaoSession.getEstablecimientoDao().insertOrReplaceInTx(listaest);
                query3.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        });

        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        if (mFirebaseAuth.getCurrentUser() != null) {
            // Entries owned by the current user are matched on their id_usr field, the same uid
            // the update overloads set when they create a node.
            final Query query4 = ref.child(XARTICULO_TAG).orderByChild("id_usr").equalTo(mFirebaseAuth.getCurrentUser().getProviderData().get(1).getUid());
            query4.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ArrayList<xarticulo> listaXarticulos = new ArrayList<>();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        xarticulo object = postSnapshot.getValue(xarticulo.class);
                        listaXarticulos.add(object);
                    }
                    mDaoSession.getXarticuloDao().insertOrReplaceInTx(listaXarticulos);
                    query4.removeEventListener(this);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The read failed: " + databaseError.getMessage());
                }
            });

            final Query query5 = ref.child(ESTABLECIMIENTO_TAG).orderByChild("id_usr").equalTo(mFirebaseAuth.getCurrentUser().getProviderData().get(1).getUid());
            query5.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ArrayList<establecimiento> listaXarticulos = new ArrayList<>();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        establecimiento object = postSnapshot.getValue(establecimiento.class);
                        listaXarticulos.add(object);
                    }
                    mDaoSession.getEstablecimientoDao().insertOrReplaceInTx(listaXarticulos);
                    query5.removeEventListener(this);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The read failed: " + databaseError.getMessage());
                }
            });

            mDaoSession.clear();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent1 = new Intent(context, FirebaseBackgroundService.class);
                    context.startService(intent1);
                }
            }, 5000); //el 2º parametro es el delay
        }
        // Fecha de la carga inicial: mientras sea 0 es el primer acceso.
        PrefUtils.setUpdateDate(context, System.currentTimeMillis());
    }

    /**
     * The query reads once, unregisters itself and then calls the listener from the same callback.
     * Profiles already stored locally are dropped from the result by their id.
     */
    public static void searchOnUsuario(Context mContext, String palabra, final SearchOnUsuarioListener listener) {

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        final DaoSession mDaoSession = DataBase.getInstance().getDaoSession();

        // The limit of 10 applies on the server before profiles already stored locally are
        // filtered out, so fewer than 10 results, or none, may reach the listener. The search word
        // is lower-cased as getBusqueda builds the keys.
        final Query query = ref.child(USUARIO_TAG).limitToFirst(10).orderByChild("busqueda/" + palabra.toLowerCase()).equalTo(true);
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<profile> listaUsuario = new ArrayList<>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    profile object = postSnapshot.getValue(profile.class);
                    profile old = mDaoSession.getProfileDao().load(object.getId_usr());
                    if(old==null){
                        listaUsuario.add(object);
                    }
                }
                query.removeEventListener(this);
                listener.onSearchedFinished(listaUsuario);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
                listener.onSearchedFinished(null);
            }
        });

    }

    /**
     * Writes one field of an article straight to
     * lista/<pklista>/articulos/<pkarticulo>/<atributte> without reading it first; the literal
     * path names equal LISTA_TAG and ARTICULOS_TAG.
     */
    public static void updateAtributte(String pklista, String pkarticulo, String atributte, Object value) {
        DatabaseReference newPostRef2 = FirebaseDatabase.getInstance().getReference();

        newPostRef2.child("lista")
                .child(pklista)
                .child("articulos")
                .child(pkarticulo)
                .child(atributte)
                .setValue(value);
    }

    /**
     * Same direct write, for one field of the list node itself.
     */
    public static void updateAtributte(String pklista, String atributte, Object value) {
        DatabaseReference newPostRef2 = FirebaseDatabase.getInstance().getReference();

        newPostRef2.child("lista")
                .child(pklista)
                .child(atributte)
                .setValue(value);
    }

    // Builds every non-blank substring of the name and of the e-mail's local part as search keys
    private static Map<String, Boolean> getBusqueda(profile usuario) {
        Map<String, Boolean> mapa = new HashMap<>();
        String palabra = usuario.getDnombre().toLowerCase();

        // For a name "ana", i=0 gives a, an and ana, i=1 gives n and na, and i=2 repeats a, so the
        // map holds 5 keys; i equal to the length adds nothing. A name of n characters yields at
        // most n(n+1)/2 keys, e.g. 210 for 20.
        for (int i = 0; i <= palabra.length(); i++) {
            for (int j = i + 1; j <= palabra.length(); j++) {
                String p = palabra.substring(i, j);
                // Substrings made only of spaces are skipped, but ones with a space at an edge,
                // such as "a " from "a b", are kept.
                if(p.trim().length() > 0){
                    if(!mapa.containsKey(p)){
                        mapa.put(palabra.substring(i, j), true);
                    }
                }
            }
        }
        if (usuario.getEmail() != null) {
            palabra = usuario.getEmail().toLowerCase();
            // Only the part before "@" is used, with "/", ".", "#", "$", "[" and "]" removed,
            // since Firebase does not allow these characters in keys. For example, a local part
            // "j.doe" becomes "jdoe", and its substrings join the same map as the name's.
            palabra = palabra.substring(0,palabra.indexOf("@"))
                    .replace("/","")
                    .replace(".","")
                    .replace("#","")
                    .replace("$","")
                    .replace("[","")
                    .replace("]","");
            for (int i = 0; i <= palabra.length(); i++) {
                for (int j = i + 1; j <= palabra.length(); j++) {
                    String p = palabra.substring(i, j);
                    if(p.trim().length() > 0){
                        if(!mapa.containsKey(p)){
                            mapa.put(palabra.substring(i, j), true);
                        }
                    }
                }
            }
        }
        return mapa;
    }

    /**
     * Posts to the default EventBus, which delivers to subscribers of MiListaEvent; events from
     * this class carry either a list intent with text, or null or empty values.
     */
    private static void onFinished(MiListaEvent message) {
        EventBus.getDefault().post(message);
    }

    /**
     * Receives searchOnUsuario's result: profiles not stored locally, an empty list when none
     * qualify, or null when the read was cancelled.
     */
    public interface SearchOnUsuarioListener {
        void onSearchedFinished(List<profile> list);
    }
}

package be.cyvarix.itkit.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 *
 * Mettre en place une AsyncTask via ce wrapper de fragment
 *
 * @usage
 * 	1/. Deriver de `ITAsyncTaskFragmentRetained'
 * 	2/. Ne pas oublier d'implementer `setTaskAndStartImmediately()'
 */


public abstract class ITAsyncTaskFragmentRetained extends Fragment {

    /** tache a executer en tache de fond, rattachee au Fragment **/
    private AsyncTask<?, ?, ?>				mTask;

    /**Interface de _feedback_
     * Il s'agit du callback vers l'Activity hote
     */
    public interface ITAsyncFragmentListener {
        public void			onPreExecute();
        public void			onProgressUpdate(int percent);
        public void			onPostExecute();
        public void			onCancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // Retaining the instance keeps this fragment and mTask across configuration changes,
            // so the running task outlives the recreated activity.
            setRetainInstance(true);
        } catch (NullPointerException npe) {
            Log.e("ITAsyncTask", "Ne pas oublier de definir la tâche du taskFragment");
        }

        // The subclass must start the task and return it. A retained fragment's onCreate does not
        // run again on rotation, so the task is not restarted.
        mTask	=	setTaskAndStartImmediately();
    }

    /**
     * Methode virtuelle a implementer lors de la dérivation de ce fragment {@code ITAsyncTaskFragmentRetained}
     * @return la tache demarree
     */
    public abstract			AsyncTask<?, ?, ?> setTaskAndStartImmediately();


    /**
     * Ajout de la tache
     * @param task
     */
    public void setTask(AsyncTask<?, ?, ?> task){
        mTask	= task;
    }

}

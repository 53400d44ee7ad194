/*
 * Loads notes by calling a DbHelper method that is chosen at runtime by name through reflection,
 * then posts the list as a NotesLoadedEvent. A static instance handed out by getInstance keeps one
 * current task. A task that has not yet started is handed back for reuse, while a running one is
 * cancelled and replaced by a new task.
 */
package com.brilarix.notes.notebook.async.notes;

import android.os.AsyncTask;

import com.brilarix.notes.notebook.async.bus.NotesLoadedEvent;
import com.brilarix.notes.notebook.database.DbHelper;
import com.brilarix.notes.notebook.models.databean.Note;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads notes list in background
 */
public class NoteLoaderTask extends AsyncTask<Object, Void, List<Note>> {

  /**
   * Holds the last task that getInstance returned.
   */
  public static NoteLoaderTask instance;

  /**
   * Cases: PENDING returns the same task; RUNNING and not yet cancelled cancels it and then
   * creates a new one; FINISHED or already cancelled simply creates a new one.
   */
  public static NoteLoaderTask getInstance() {
    if (instance != null) {
      if (instance.getStatus() == Status.RUNNING && !instance.isCancelled()) {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the replaced task
        // posts no NotesLoadedEvent.
        instance.cancel(true);
      } else if (instance.getStatus() == Status.PENDING) {
        return instance;
      }
    }
    instance = new NoteLoaderTask();
    return instance;
  }

  @Override
  public List<Note> doInBackground(Object... params) {
    // The first parameter names the DbHelper method to invoke, the optional second one is its argument
    String methodName = params[0].toString();
    DbHelper db = DbHelper.getInstance();
    // A missing or null second parameter selects the no-argument method.
    if (params.length < 2 || params[1] == null) {
      try {
        // getDeclaredMethod matches only methods declared directly on DbHelper's runtime class,
        // not inherited ones.
        return (List<Note>) db.getClass().getDeclaredMethod(methodName).invoke(db);
      } catch (NoSuchMethodException e) {
        // Unknown method name yields an empty list
        return new ArrayList<Note>();
      } catch (IllegalAccessException | InvocationTargetException e) {
        throw new RuntimeException("Error retrieving notes", e);
      }
    } else {
      Object[] args = {params[1]};
      // The method is matched by the argument's exact runtime class, so a String argument finds a
      // method taking a String.
      Class[] types = {args[0].getClass()};

      try {
        return (List<Note>) db.getClass().getDeclaredMethod(methodName, types).invoke(db, args[0]);
      } catch (Exception e) {
        // Unlike the no-argument branch, every failure here is rethrown, including an unknown
        // method name.
        throw new RuntimeException("Error retrieving notes", e);
      }

    }
  }


  @Override
  public void onPostExecute(List<Note> notes) {
    super.onPostExecute(notes);
      EventBus.getDefault().post(new NotesLoadedEvent(notes));
  }
}

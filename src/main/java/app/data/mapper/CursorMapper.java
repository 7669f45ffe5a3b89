package app.data.mapper;

import android.database.Cursor;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

/**
 * Maps the row at the cursor's current position; the annotations require a non-null result.
 */
public interface CursorMapper<T> {
  /** Map the current cursor entity into a data model. */
  @CheckResult @NonNull
  T map(@NonNull Cursor cursor);
}

/*
 * Gives the abstract ActivityResultRegistry a concrete class to instantiate, adding nothing to it.
 */
package app.tasks

import activityresult.ActivityResultRegistry

class LocalResultRegistry : ActivityResultRegistry()

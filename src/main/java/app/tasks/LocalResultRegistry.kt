package app.tasks

import activityresult.ActivityResultRegistry

// The activity's result registry.
class LocalResultRegistry : ActivityResultRegistry()

package adapter

/** One entry of home's component feed. No endpoint serves the feed and no caller reads a field of it. */
class HomeComponent

package SelneNor;

class JdbcDriverBase extends PlaceholderSource {
}

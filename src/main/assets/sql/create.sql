-- Schema of database version 8. Flags are stored as 1/0; navigation_visible columns are inverted (0 = visible).
CREATE TABLE notes (
    creation INTEGER PRIMARY KEY,
    last_modification INTEGER,
    title TEXT,
    content TEXT,
    archived INTEGER,
    trashed INTEGER,
    alarm INTEGER,
    reminder_fired INTEGER,
    recurrence_rule TEXT,
    latitude REAL,
    longitude REAL,
    address TEXT,
    category_id INTEGER,
    locked INTEGER,
    checklist INTEGER,
    color_table_id INTEGER,
    color_item_id INTEGER
);

CREATE TABLE categories (
    category_id INTEGER PRIMARY KEY,
    name TEXT,
    description TEXT,
    color TEXT,
    category_update_time INTEGER,
    category_navigation_visible INTEGER
);

CREATE TABLE attachments (
    attachment_id INTEGER PRIMARY KEY,
    note_id INTEGER,
    uri TEXT,
    name TEXT,
    size INTEGER,
    length INTEGER,
    mime_type TEXT
);

CREATE TABLE labels (
    label_id INTEGER PRIMARY KEY,
    label_name TEXT,
    label_update_time INTEGER,
    label_navigation_visible INTEGER
);

CREATE TABLE labels_notes (
    label_id INTEGER,
    note_id INTEGER,
    PRIMARY KEY (label_id, note_id)
);

CREATE TABLE sys_config (
    color_version INTEGER DEFAULT 0,
    color_support_version INTEGER DEFAULT 0,
    color_init INTEGER DEFAULT 0,
    welcome_page INTEGER DEFAULT 0
);

-- The one config row: DbHelper.updateConfig only updates it.
INSERT INTO sys_config DEFAULT VALUES;

CREATE TABLE color_tables (
    table_id INTEGER PRIMARY KEY,
    table_name_cn TEXT,
    table_name_en TEXT,
    table_name_ja TEXT,
    table_name_ko TEXT,
    sort INTEGER,
    version INTEGER
);

CREATE TABLE color_items (
    item_id INTEGER PRIMARY KEY,
    table_id INTEGER,
    item_abb_img TEXT,
    item_source TEXT,
    downloaded INTEGER,
    sort INTEGER,
    version INTEGER
);

CREATE TABLE color_item_source (
    item_id INTEGER PRIMARY KEY,
    item_note_type INTEGER,
    item_list_type INTEGER,
    item_list_bg TEXT,
    item_note_bg TEXT
);

-- The example's table and procedures, loaded by the README's commands; the tests call them too.
DROP TABLE IF EXISTS example_item;
CREATE TABLE example_item (
  id BINARY(16) PRIMARY KEY,
  name VARCHAR(100) NOT NULL,
  quantity INT NULL,
  created DATETIME NOT NULL
);
DROP PROCEDURE IF EXISTS sp_example_item_insert;
CREATE PROCEDURE sp_example_item_insert(IN p_id BINARY(16), IN p_name VARCHAR(100), IN p_quantity INT, IN p_created DATETIME)
  INSERT INTO example_item (id, name, quantity, created) VALUES (p_id, p_name, p_quantity, p_created);
DROP PROCEDURE IF EXISTS sp_example_item_update;
CREATE PROCEDURE sp_example_item_update(IN p_id BINARY(16), IN p_name VARCHAR(100), IN p_quantity INT)
  UPDATE example_item SET name = p_name, quantity = p_quantity WHERE id = p_id;
DROP PROCEDURE IF EXISTS sp_example_item_select;
CREATE PROCEDURE sp_example_item_select(IN p_id BINARY(16))
  SELECT id, name, quantity, created FROM example_item WHERE id = p_id;
DROP PROCEDURE IF EXISTS sp_example_item_list;
CREATE PROCEDURE sp_example_item_list(IN p_limit INT, IN p_offset INT)
  SELECT id, name, quantity, created FROM example_item ORDER BY created, name LIMIT p_limit OFFSET p_offset;
DROP PROCEDURE IF EXISTS sp_example_item_count;
CREATE PROCEDURE sp_example_item_count()
  SELECT COUNT(*) FROM example_item;

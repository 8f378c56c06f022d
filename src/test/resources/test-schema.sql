-- Procedures that only the tests call, on the table of example/schema.sql.
DROP PROCEDURE IF EXISTS sp_test_count_big;
CREATE PROCEDURE sp_test_count_big() SELECT 3000000000;
DROP PROCEDURE IF EXISTS sp_test_item_insert_twice;
CREATE PROCEDURE sp_test_item_insert_twice(IN p_id BINARY(16), IN p_name VARCHAR(100), IN p_quantity INT, IN p_created DATETIME)
  INSERT INTO example_item (id, name, quantity, created)
  VALUES (p_id, p_name, p_quantity, p_created), (REVERSE(p_id), p_name, p_quantity, p_created);
DROP PROCEDURE IF EXISTS sp_test_item_all;
CREATE PROCEDURE sp_test_item_all(IN p_id BINARY(16)) SELECT id, name, quantity, created FROM example_item;
DROP PROCEDURE IF EXISTS sp_test_item_nested;
CREATE PROCEDURE sp_test_item_nested(IN p_id BINARY(16))
  SELECT 'outer', id, name, quantity, created FROM example_item WHERE id = p_id;

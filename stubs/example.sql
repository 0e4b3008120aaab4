insert into User_ values (1, 10, 'admin', 'admin@example.com', 'test', 'en_US', 0);
insert into User_ values (2, 10, 'budi', 'budi@example.com', 'test', 'in_ID', 0);
insert into User_ values (3, 10, 'sari', 'sari@example.com', 'test', 'en_US', 5);
insert into Role_ values (100, 10, 'Administrator');
insert into Users_Roles values (100, 1);
insert into AMFSCP_LoyaltyAccount values (2, 'budi', '0811000222', '62811000222', '1990-05-01', '2026-01-02', '2026-02-03');
insert into AMFSCP_LoyaltyAccount values (3, 'sari', '0811000333', '62811000333', null, '2026-03-04', '2026-03-04');
insert into AMFSCP_Policy values (1, 2, 'POL-0001', 'Life Protection', 'Active');
insert into AMFSCP_Policy values (2, 2, 'POL-0002', 'Health Care', 'Lapsed');
